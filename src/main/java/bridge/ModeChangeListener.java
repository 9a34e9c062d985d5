package bridge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeChangeListener implements ActionListener {

	final ControlPanel panel;

	//---------------------------------------------------------------------------

	ModeChangeListener(ControlPanel mf) {
		super();
		panel = mf;
	}

	//---------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		// Index 0 (auto) clears manualMode and 1 (manual) sets it. Any other index, such as -1
		// with nothing selected, leaves it unchanged, but the measurement is reset anyway.
		int index = panel.modeCombo.getSelectedIndex();
		if (0 == index) {
			panel.owner.manualMode = false;
		}
		if (1 == index) {
			panel.owner.manualMode = true;
		}
		panel.resetMeasurement();
	}

}
