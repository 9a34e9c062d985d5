/*
 * Checks the bridge screen's insulation and capacity modes against the BridgeDevice process. Each
 * test launches a connected frame, picks a mode in the header and presses average. It then waits
 * until the row's last phase column is filled and compares the three columns with BridgeDevice's
 * per-commutation constants, within tolerances that allow for its Gaussian noise.
 */
package bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Insulation and capacity: one run measures AC, BC and AB in turn
class MeasurementTest extends DeviceTest
{
	// one press of average and the three phase columns of the row
	void measureRow(int row) throws Exception
	{
		// The combo is set on the event thread and the call waits for it, so the press that
		// follows already sees this selection.
		Ui.run(() -> frame.controlPanel.averageCombo.setSelectedIndex(2));
		Ui.click(Ui.button(frame.controlPanel, "average"));
		// Column 3 is AB, the last of the AC, BC, AB sequence, so once it is filled the whole row
		// is done.
		Ui.waitFor("AB of row " + row, () -> Ui.filled(frame, row, 3));
	}

	@Test
	void insulationRunFillsItsRowWithTheFilterSent() throws Exception
	{
		frame = Ui.launchConnected();
		Ui.click(frame.headerPanel.insulationButton);
		assertTrue(frame.controlPanel.filterCombos[0].isVisible());

		measureRow(1);

		// BridgeDevice returns 850, 2300 and 1200 MOhm with 3% noise divided by (1 + filter), so
		// deltas of about 7% leave room; Ui.number strips every character but digits, dot and
		// signs.
		assertEquals(850, Ui.number((String) frame.tablePanel.table.getValueAt(1, 1)), 60);
		assertEquals(2300, Ui.number((String) frame.tablePanel.table.getValueAt(1, 2)), 150);
		assertEquals(1200, Ui.number((String) frame.tablePanel.table.getValueAt(1, 3)), 80);
		assertEquals("GOhm", frame.valuePanel.unitLabel.getText());
	}

	@Test
	void filterChangeRestartsTheInsulationMeasurement() throws Exception
	{
		frame = Ui.launchConnected();
		Ui.click(frame.headerPanel.insulationButton);
		Ui.waitFor("an insulation reading", () -> frame.phaseIndicator.labels[0].getText().contains("MOhm"));
		// Overwriting the label makes the wait below pass only on a reading that arrives after the
		// filter change.
		Ui.run(() -> frame.phaseIndicator.labels[0].setText("old"));

		Ui.run(() -> frame.controlPanel.filterCombos[0].setSelectedIndex(3));

		// Filter index 3 goes out as the parameter, and phase index 0 shows the run started again
		// from AC.
		assertTrue(frame.commandQueue.contains("get-irk-insulation:ctag1:3;"));
		assertEquals(0, frame.phaseIndex);
		Ui.waitFor("a reading with the new filter", () -> frame.phaseIndicator.labels[0].getText().contains("MOhm"));
	}

	@Test
	void capacityRunFillsItsRow() throws Exception
	{
		frame = Ui.launchConnected();
		Ui.click(frame.headerPanel.capacityButton);
		assertTrue(!frame.controlPanel.filterCombos[0].isVisible());

		measureRow(7);

		// Capacity noise is 0.5%, so a delta of 1 nF is wide enough.
		assertEquals(31.5, Ui.number((String) frame.tablePanel.table.getValueAt(7, 1)), 1);
		assertEquals(33.2, Ui.number((String) frame.tablePanel.table.getValueAt(7, 2)), 1);
		assertEquals(28.7, Ui.number((String) frame.tablePanel.table.getValueAt(7, 3)), 1);
		assertEquals("nF", frame.valuePanel.unitLabel.getText());
	}
}
