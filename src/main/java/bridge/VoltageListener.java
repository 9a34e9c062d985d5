/*
 * Resets voltage mode when the mouse is released over an enabled voltage button. Beforehand it
 * sets skipNextReading and empties the owner's command queue.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class VoltageListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	VoltageListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if(toolbar.voltageButton.isEnabled() == false) return;

    	toolbar.owner.skipNextReading=true;
    	toolbar.owner.commandQueue.clear();
    	toolbar.owner.voltageMode.reset();
	}
}
