/*
 * Reacts to the connect toggle. Selecting it opens the settings dialog. Deselecting it stops the
 * worker, disconnects the frame and disables the parameter and bridge controls.
 */
package bridge.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener for connect operations
 */
class ConnectListener extends MouseAdapter
{
	final ControlPanel controlPanel;
	ConnectListener(ControlPanel controlPanel)
	{
		super();
		this.controlPanel = controlPanel;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (controlPanel.connectButton.isSelected())
		{
			controlPanel.mainView.mainFrame.showSettingsDialog();
		}
		else
		{
			controlPanel.mainView.worker.clearCommands();
			controlPanel.mainView.worker.requestStop();
			// Nothing here waits for the thread to end before the reference is dropped.
			controlPanel.mainView.worker = null;
			System.out.println("Disconnect");
			controlPanel.mainView.mainFrame.disconnect();
			controlPanel.setControlsEnabled(false);
		}
	}
}
