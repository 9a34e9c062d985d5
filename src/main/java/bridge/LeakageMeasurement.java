/*
 * Runs the leakage measurement mode. start switches the main frame into this mode, resets the
 * shared sample counters and the display, queues the mode command and builds the reading command
 * from loopResistance. finish waits until sampleCount reaches 1 << sampleLimitBits (16 after
 * start) and keyLocked is clear. It then averages the samples, writes a distance to the table,
 * folds percentages above limit back into range and shows the result. State is shared with the
 * main frame through sumValue, sampleCount, collecting and its labels.
 */
package bridge;

import java.math.BigDecimal;
import java.math.RoundingMode;

// class of processes responsible for leakage measurement
public class LeakageMeasurement
{
	private MainFrame
		app; // parent application frame
	
	public double
		average; // current result value
	public double
		distance;
	
	private double
		clamped;
	private boolean
		flipped;
	
	/**
	 * Full scale of the percent reading, used both in the distance formula and by normalize.
	 */
	private int
		limit = 100;
	
	LeakageMeasurement(MainFrame mw)
	{
		app = mw;
	}


	// start measurement process
	public void start()
	{
		app.currentMode = app.leakageModeIndex;
		
		app.tablePanel.table.clearSelection();
		app.tablePanel.table.setRowSelectionInterval(5, 5);
		
		// 4 bits means 1 << 4 = 16 samples per result; the progress bar uses the same maximum.
		app.sampleLimitBits[app.currentMode] = 4;
		

		// -1 marks that no result has been produced yet.
		average = -1;
		
		distance = 0;
		
		app.sampleCount = 0;
		app.sumValue = 0;
		
		app.manualMode = true;
		app.collecting = false;
		
		app.controlPanel.setHiddenRows(3);
		app.controlPanel.coeffKButton.setVisible(false);
		
		app.controlPanel.selectAverageCount(app.sampleLimitBits[app.currentMode]);
		app.controlPanel.setManualMode(app.manualMode);
		
		app.rawReading = "";
		app.unitText = "";
		app.valuePanel.unitLabel.setFont(app.largeFont);
		
		app.phaseIndicator.reset();
		
		app.phaseIndicator.labels[0].setText(" " + app.unitText);
		app.phaseIndicator.labels[1].setText(". . . " + app.unitText);
		app.phaseIndicator.labels[2].setText(". . . " + app.unitText);
		
		app.valuePanel.valueLabel.setText(". . .");
		app.valuePanel.unitLabel.setText("");

		app.progressBar.setMaximum(1 << app.sampleLimitBits[app.currentMode]);
		app.progressBar.setValue(app.sampleCount);

		app.phaseIndex = 1;
		app.phaseIndicator.select(app.phaseIndex);

		app.commandQueue.offer(app.setLeakageModeCommand);
		// This command carries loopResistance, the average stored by
		// ResistanceMeasurement.update.
		app.getLeakageReadCommand = "get-irk-leakage:ctag1:" + app.loopResistance + ";";
	}
	
	
	// convert current result value to string
	private String format(double value)
	{
		app.unitText = "%";
		app.displayValue = String.valueOf(Math.round(value));
		
		return app.displayValue;
	}
	
	
	// result collectioning process finish
	public void finish()
	{
		// A skipped reading only clears the flag and leaves the counters untouched.
		if (app.skipNextReading)
		{
			app.skipNextReading = false;
		}
		else
		if (!app.keyLocked)
		if (app.sampleCount >= (1 << app.sampleLimitBits[app.currentMode]))
		{
			// Polls the head of the command queue, which DeviceReader does not remove after a
			// reading response.
			app.commandQueue.poll();
			
			average = app.sumValue;
			average /= app.sampleCount;
		
			// Example: loopResistance 200 and average 25 give 200 * (1 - 0.25) = 150.
			distance = app.loopResistance * (1 - average / limit);
			
			// Rounded to one decimal with HALF_UP, for example 150.25 becomes 150.3.
			String d =
				String.valueOf(new BigDecimal(distance).setScale(1, RoundingMode.HALF_UP).
						doubleValue());
			
			// The value goes to table row 5 ("Distance to leakage"), column 3 ("AB").
			app.tablePanel.table.setValueAt(d, 5, 3);
		
			normalize(average);

			String v = format(clamped);

			if (flipped)
			{
				app.phaseIndicator.select(2);
				app.phaseIndicator.labels[1].setText("...");
				app.phaseIndicator.labels[2].setText(v + " %");
			}
			else
			{
				app.phaseIndicator.select(1);
				app.phaseIndicator.labels[1].setText(v + " %");
				app.phaseIndicator.labels[2].setText("...");
			}
			
			app.valuePanel.valueLabel.setText(v);
			app.valuePanel.unitLabel.setText(app.unitText);
			
			app.setTableValue(app.phaseIndex + 1, app.currentMode, app.displayValue);
			
			// Counters and accumulators are reset so the next batch of samples starts from zero.
			average = 0;
			distance = 0;
			clamped = 0;
			app.sumValue = 0;
			app.sampleCount = 0;
			app.collecting = false;
			
			app.progressBar.setValue(app.sampleCount);
		}
	}
	
	
	// mirror values above the limit back into the 0..limit range
	private int normalize(double value)
	{
		int result = 0;
		
		clamped = value;
		flipped = false;
		
		result = 1;
	
		// Example: 130 with limit 100 becomes 200 - 130 = 70 and sets flipped; a value above 200
		// mirrors to a negative number and is clamped to 0.
		if (clamped > limit)
		{
			clamped = (2 * limit ) - clamped;
			flipped = true;
			if (clamped < 0)
			{
				clamped = 0;
			}
		}
	
		return result;
	}
}
