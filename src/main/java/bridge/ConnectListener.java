/*
 * Handles releases on the connect toggle by either opening the settings dialog or tearing down the
 * connection, depending on the toggle's selected state.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ConnectListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	ConnectListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if(toolbar.connectButton.isSelected()) {
        	toolbar.owner.showSettingsDialog();		
		}
		else {
			// Queued commands are dropped and workerRunning is cleared before disconnect() runs.
			toolbar.owner.commandQueue.clear();
			toolbar.owner.workerRunning = false;
			System.out.println("Disconnect");
			toolbar.owner.disconnect();
			toolbar.setControlsEnabled(false);
		}
	}
}
