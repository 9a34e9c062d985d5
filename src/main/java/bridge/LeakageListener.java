package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

class LeakageListener extends MouseAdapter {
	final ToolbarPanel toolbar;
	LeakageListener(ToolbarPanel toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void mouseReleased(MouseEvent ev) {
		if(toolbar.leakageButton.isEnabled() == false) return;
				
		// A negative loopResistance means none is stored yet, and the leakage mode
		// needs it first.
		if(toolbar.owner.loopResistance < 0.0) {
			JOptionPane.showMessageDialog(toolbar.owner,
					Main.messages.getString("RLoop doesn't measured!\nPlease, measure RLoop first."),					
					Main.messages.getString("RLoop doesn't measured!"),
					JOptionPane.ERROR_MESSAGE);
	
			// return to the mode that was active before
			switch (toolbar.owner.currentMode) {
				// The click has already selected Leakage. doClick reselects the earlier mode's
				// button without running its listener, so that mode keeps running.
				case 0: {
					toolbar.clickVoltage();
					break;
				}
				case 1: {
					toolbar.insulationButton.doClick();
					break;
				}
				case 2: {
					toolbar.loopButton.doClick();
					break;
				}
				case 4: {
					toolbar.capacityButton.doClick();
					break;
				}
			}
			
			return;
		}
		
    	toolbar.owner.skipNextReading=true;
    	toolbar.owner.commandQueue.clear();
    	toolbar.owner.leakageMode.start();
	}
}
