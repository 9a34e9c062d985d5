/*
 * Clears the results table by writing an empty string through owner.updateCell into columns 1 to 3
 * of each row counted by rowLabels. Column 0 is left untouched.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MeasureAllListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	MeasureAllListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		for (int row = 0; row < toolbar.owner.tablePanel.rowLabels.length; row++) {			
			for(int col = 1; col <= 3 ; col++) {
				toolbar.owner.updateCell(col, row, "");
			}
		}
	}
}
