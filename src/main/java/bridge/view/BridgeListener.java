package bridge.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class BridgeListener extends MouseAdapter {
	final ControlPanel controlPanel;

	BridgeListener(ControlPanel controlPanel) {
		super();
		this.controlPanel = controlPanel;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (controlPanel.bridgeButton.isEnabled()) {
			// Keep this order: polling is suspended and the loop waits for isReady before the
			// worker is stopped and its reference cleared.
			controlPanel.mainView.worker.suspendPolling();
			controlPanel.mainView.worker.clearCommands();
			while (!controlPanel.mainView.worker.isReady()) {
				// Busy-wait until the worker reports it is ready.
			}
			controlPanel.mainView.worker.requestStop();
			// A poll queued before the suspension may still go out: wait until its reply is taken.
			while (controlPanel.mainView.worker.isAlive()) {
			}
			controlPanel.mainView.worker = null;

			controlPanel.mainView.mainFrame.contentPane.setVisible(true);
			controlPanel.mainView.mainFrame.mtdrView.setVisible(false);

			// A new worker starts, and the connect toggle is marked selected; setSelected fires no
			// mouse event, so ConnectListener does not run.
			controlPanel.mainView.mainFrame.startWorker();
			controlPanel.mainView.mainFrame.headerPanel.setConnected(true);

			controlPanel.mainView.mainFrame.headerPanel.clickVoltage();
			controlPanel.mainView.mainFrame.voltageMode.reset();

		}
	}
}
