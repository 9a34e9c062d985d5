/*
 * Listener attached to the results toggle; its release handler is empty, so a release there runs
 * nothing.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ResultsListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	ResultsListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
	}
}
