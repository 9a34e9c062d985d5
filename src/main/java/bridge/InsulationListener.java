/*
 * Switches to insulation mode when the mouse is released over an enabled insulation button. It
 * sets skipNextReading and empties the owner's command queue before activating the mode.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InsulationListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	InsulationListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if(toolbar.insulationButton.isEnabled() == false) return;
		
    	toolbar.owner.skipNextReading=true;
    	toolbar.owner.commandQueue.clear();
    	toolbar.owner.insulationMode.activate();
	}
}
