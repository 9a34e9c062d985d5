/*
 * Opens the file dialog when the open button is released while enabled. A release on a disabled
 * button does nothing.
 */
package bridge.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Open-TDR file listener
 */
class OpenListener extends MouseAdapter
{
	final ControlPanel controlPanel;
	OpenListener(ControlPanel controlPanel)
	{
		super();
		this.controlPanel = controlPanel;
	}
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (controlPanel.openButton.isEnabled())
		{
			controlPanel.openFile();
		}
	}
}
