/*
 * Shows the settings overlay when the parameter toggle is released in its selected state and hides
 * it otherwise. This way the overlay's visibility follows the toggle.
 */
package bridge.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener sets parameter user interface visible or invisible
 *
 */
class ParameterListener extends MouseAdapter
{
	final ControlPanel controlPanel;

	ParameterListener(ControlPanel controlPanel)
	{
		super();
		this.controlPanel = controlPanel;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (controlPanel.parameterButton.isSelected())
		{
			controlPanel.mainView.overlay.setVisible(true);
		}
		else
		{
			controlPanel.mainView.overlay.setVisible(false);
		}
	}
}
