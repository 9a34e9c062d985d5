/*
 * Switches to capacity mode when the mouse is released over an enabled capacity button. It first
 * sets skipNextReading, then empties the owner's command queue, then activates the mode.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CapacityListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	CapacityListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if(toolbar.capacityButton.isEnabled() == false) return;
		
    	// Clearing the queue before activate() drops any commands queued for the previous mode.
    	toolbar.owner.skipNextReading=true;
    	toolbar.owner.commandQueue.clear();
    	toolbar.owner.capacityMode.activate();
	}
}
