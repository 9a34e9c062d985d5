/*
 * Starts loop mode when the mouse is released over an enabled loop button. Beforehand it sets
 * skipNextReading and empties the owner's command queue.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LoopListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	LoopListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if(toolbar.loopButton.isEnabled() == false) return;
		
    	toolbar.owner.skipNextReading=true;
    	toolbar.owner.commandQueue.clear();
    	toolbar.owner.loopMode.start();
	}
}
