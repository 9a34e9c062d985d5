/*
 * Saves the averaging-count combo index for the current mode as the exponent of its sample limit,
 * then resets the running measurement. Index 4 gives 1 << 4 = 16 samples.
 */
package bridge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Выбор количества отсчетов для усреднения
 */
class AverageCountListener implements ActionListener {

	final ControlPanel panel;

	//---------------------------------------------------------------------------

	AverageCountListener(ControlPanel mf) {
		super();
		panel = mf;
	}

	//---------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		panel.owner.sampleLimitBits[panel.owner.currentMode] = panel.averageCombo.getSelectedIndex();
		panel.resetMeasurement();
	}
}
