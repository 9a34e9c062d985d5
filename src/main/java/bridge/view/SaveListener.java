/*
 * Starts the save dialog when the save button is released while enabled. Releases on a disabled
 * button are ignored.
 */
package bridge.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Save-TDR file listener
 */
class SaveListener extends MouseAdapter
{
	final ControlPanel controlPanel;

	SaveListener(ControlPanel controlPanel)
	{
		super();
		this.controlPanel = controlPanel;
	}
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (controlPanel.saveButton.isEnabled())
		{
			controlPanel.saveFile();
		}
	}
}
