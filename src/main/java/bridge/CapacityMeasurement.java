package bridge;

import java.math.BigDecimal;
import java.math.RoundingMode;

// class of processes responsible for capacity measurement: one batch for each phase AC, BC, AB
public class CapacityMeasurement
{
	protected MainFrame
		app; // parent application frame

	public double
		value; // current result value

	protected int
		mode, // measurement mode index
		row; // table row of the results

	protected String
		modeCommand, // sets the measuring mode of the device
		unit, // bundle key of the unit of the readings and of the table
		largeUnit; // bundle key of the unit a thousand times larger


	// constructor
	CapacityMeasurement(MainFrame mw)
	{
		app = mw;
		mode = app.capacityModeIndex;
		// Row 7 is "Capacity (nF)  AC / BC / AB".
		row = 7;
		modeCommand = app.setCapacityModeCommand;
		unit = "nF";
		largeUnit = "mkF";
	}


	// start measurement process at phase AC
	public void activate()
	{
		app.currentMode = mode;

		app.tablePanel.table.clearSelection();
		app.tablePanel.table.setRowSelectionInterval(row, row);

		app.sampleLimitBits[app.currentMode] = 4;

		// -1 means no batch has finished yet, so live readings also go to the main value panel.
		value = -1;

		app.sampleCount = 0;
		app.sumValue = 0;

		app.manualMode = true;
		app.collecting = false;

		// Filter rows are chosen before any command is queued: a filter selection restarts the
		// mode while a reply is awaited.
		showFilters();
		app.controlPanel.coeffKButton.setVisible(false);

		app.controlPanel.selectAverageCount(app.sampleLimitBits[app.currentMode]);
		app.controlPanel.setManualMode(app.manualMode);

		app.rawReading = "";
		app.unitText = "";
		app.valuePanel.unitLabel.setFont(app.largeFont);

		for (int i = 0; i < 3; i++)
		{
			app.phaseIndicator.labels[i].setText(". . .");
		}

		app.valuePanel.valueLabel.setText(". . .");
		app.valuePanel.unitLabel.setText("");

		app.progressBar.setMaximum(1 << app.sampleLimitBits[app.currentMode]);
		app.progressBar.setValue(app.sampleCount);

		app.phaseIndex = 0;
		app.phaseIndicator.select(app.phaseIndex);

		app.commandQueue.offer(modeCommand);
		app.worker.setCommutation(app.phaseIndex);
		app.commandQueue.offer(readCommand());
	}


	// show the filter rows of the control panel this measurement uses: none
	protected void showFilters()
	{
		app.controlPanel.setHiddenRows(3);
	}


	// the reading command the worker repeats
	protected String readCommand()
	{
		return app.getCapacityReadCommand;
	}


	// convert current result value to string; the table gets the value in the small unit
	private String format(double value)
	{
		app.roundedValue = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).doubleValue();
		app.displayValue = String.valueOf(app.roundedValue);

		if (app.roundedValue < 1000)
		{
			app.unitText = Main.messages.getString(unit);
			return app.displayValue;
		}

		// Example: 1234.56 is shown as "1.23".
		app.unitText = Main.messages.getString(largeUnit);
		return String.valueOf(new BigDecimal(value / 1000).setScale(2, RoundingMode.HALF_UP).doubleValue());
	}


	// result collectioning process every read-out event finish
	public void update()
	{
		String v;

		if (app.skipNextReading)
		{
			app.skipNextReading = false;
		}
		else
		{
			v = format(Double.parseDouble(app.rawReading));
			app.phaseIndicator.labels[app.phaseIndex].setText(v + " " + app.unitText);

			if (value == -1)
			{
				app.valuePanel.valueLabel.setText(v);
				app.valuePanel.unitLabel.setText(app.unitText);
			}

			// sumValue and sampleCount are filled by MainFrame.dispatchReading.
			if (app.sampleCount >= (1 << app.sampleLimitBits[app.currentMode]))
			{
				value = app.sumValue / app.sampleCount;

				v = format(value);

				app.phaseIndicator.labels[app.phaseIndex].setText(v + " " + app.unitText);
				app.valuePanel.valueLabel.setText(v);
				app.valuePanel.unitLabel.setText(app.unitText);

				app.setTableValue(app.phaseIndex + 1, app.currentMode, app.displayValue);

				// A run goes on through BC and AB, then waits at AC for the next one.
				value = 0;
				app.sumValue = 0;
				app.sampleCount = 0;
				app.collecting = app.phaseIndex < 2;

				app.progressBar.setValue(app.sampleCount);

				// The repeating reading is dropped, so the commutation goes out before the next
				// reading.
				app.phaseIndex = (app.phaseIndex + 1) % 3;
				app.phaseIndicator.select(app.phaseIndex);
				app.commandQueue.clear();
				app.worker.setCommutation(app.phaseIndex);
				app.commandQueue.offer(readCommand());
			}
		}
	}
}
