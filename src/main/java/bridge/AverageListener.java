/*
 * Restarts averaging when the average button is released: it clears the running sums and progress,
 * queues a leakage read command and sets the owner's collecting flag so new readings are
 * accumulated.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AverageListener extends MouseAdapter {

	final ControlPanel panel;

	//---------------------------------------------------------------------------

	AverageListener(ControlPanel mf) {
		super();
		panel = mf;
	}

	//---------------------------------------------------------------------------

	public void mouseReleased(MouseEvent e) {
		panel.resetMeasurement();
		panel.owner.commandQueue.offer(panel.owner.getLeakageReadCommand);
		panel.owner.collecting = true;
	}
}
