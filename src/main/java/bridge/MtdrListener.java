package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MtdrListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	MtdrListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if(toolbar.mtdrButton.isEnabled()) {			
	    	// The queue is emptied first so the worker has nothing left to run before the wait
	    	// below.
	    	toolbar.owner.commandQueue.clear();
	    	
	    	// wait until the worker has stopped
	    	while(!toolbar.owner.worker.isReady());
	    	
	    	toolbar.owner.workerRunning = false;
	    	
	    	toolbar.owner.worker = null;
			
	    	// Hides the bridge screen and shows the MTDR screen with its controls enabled.
	    	toolbar.owner.contentPane.setVisible(false);
			toolbar.owner.mtdrView.setVisible(true);
			toolbar.owner.mtdrView.controlPanel.setControlsEnabled(true);
			toolbar.owner.mtdrView.controlPanel.setConnectSelected(true);
			toolbar.owner.mtdrView.startWorker();
		}
	}
}
