/*
 * Runs the loop resistance mode. start switches the main frame to this mode, resets the shared
 * counters and the display, and queues the mode command and the reading command. update handles
 * each raw reading and shows it formatted on the current phase label. Once sampleCount reaches 1
 * << sampleLimitBits (16 after start), it averages sumValue and stores the average as
 * loopResistance for the leakage mode. It then fills the table and resets the counters. format
 * chooses ohm or kilo-ohm text and sets unitText and displayValue as side effects.
 */
package bridge;

import java.math.BigDecimal;
import java.math.RoundingMode;

// class of processes responsible for loop resistance measurement
public class ResistanceMeasurement
{
	private MainFrame
		app; // parent application frame
	
	public double
		average; // current result value


	// constructor
	ResistanceMeasurement(MainFrame mw)
	{
		app = mw;
	}


	// start measurement process
	public void start()
	{
		app.currentMode = app.loopModeIndex;
		
		app.tablePanel.table.clearSelection();
		app.tablePanel.table.setRowSelectionInterval(3, 3);
		
		app.sampleLimitBits[app.currentMode] = 4;
		

		// While average is -1, update copies each reading onto the main value label. After the
		// first result it is 0, so only finished averages appear there.
		average = -1;
		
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
		
		app.phaseIndicator.labels[0].setText(" ");
		app.phaseIndicator.labels[1].setText(" ");
		app.phaseIndicator.labels[2].setText(". . . " + app.unitText);
		
		app.valuePanel.valueLabel.setText(". . .");
		app.valuePanel.unitLabel.setText("");

		app.progressBar.setMaximum(1 << app.sampleLimitBits[app.currentMode]);
		app.progressBar.setValue(app.sampleCount);

		app.phaseIndex = 2;
		app.phaseIndicator.select(app.phaseIndex);

		app.commandQueue.offer(app.setRloopModeCommand);
		app.commandQueue.offer(app.getRloopReadCommand);
	}
	
	
	// convert current result value to string
	private String format(double value)
	{
		String text;
		
		app.unitText = Main.messages.getString("Ohm");
		// roundedValue is the input rounded to one decimal, and every branch below tests that
		// rounded value.
		app.roundedValue = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).
                                                            doubleValue();
		// Examples: 999.94 gives "999.9" Ohm; 2500.4 gives "2500" Ohm; 4567 gives 45.67 rounded to
		// 46, divided by 10 to "4.6" kOhm, while displayValue keeps "4567". Values of 9950 and
		// above give ">10".
		if (app.roundedValue < 1000)
		{
			app.unitText = Main.messages.getString("Ohm");
			text =
				String.valueOf(new BigDecimal(app.roundedValue).setScale(1, RoundingMode.HALF_UP).
                                                            doubleValue());
			app.displayValue = text;
		}
		else
		if ((new BigDecimal(app.roundedValue)).setScale(0, RoundingMode.HALF_UP).
                                                            doubleValue() < 3000)
		{
			app.unitText = Main.messages.getString("Ohm");
			text =
				String.valueOf(Math.round(app.roundedValue));
			app.displayValue = text;
		}
		else
		if (((new BigDecimal(app.roundedValue/100)).setScale(0, RoundingMode.HALF_UP).
				doubleValue())/10 < 10)
		{
			app.unitText = Main.messages.getString("kOhm");
			text =
				String.valueOf
					(((new BigDecimal(app.roundedValue/100)).setScale(0, RoundingMode.HALF_UP).
							doubleValue())/10);
			app.displayValue =
				String.valueOf
					(Math.round(app.roundedValue));
		}
		else
		{
			app.unitText = Main.messages.getString("kOhm"); // > 10 000
			text = ">10";
			app.displayValue =
				"> 10 000";
		}

		return text;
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
			// A reading that does not start with a digit is replaced by "20000", which format
			// shows as ">10" kOhm.
			if (!Character.isDigit(app.rawReading.charAt(0)))
			{
				app.rawReading = "20000";
			}
			v = format(Double.parseDouble(app.rawReading));
			app.phaseIndicator.labels[app.phaseIndex].setText(
					v + " " + app.unitText);
		
			if (average == -1)
			{
				app.valuePanel.valueLabel.setText(v);
				app.valuePanel.unitLabel.setText(app.unitText);
			}
			
			// sumValue and sampleCount are filled elsewhere. The finished average becomes
			// loopResistance for the leakage measurement.
			if (app.sampleCount >= (1 << app.sampleLimitBits[app.currentMode]))
			{
				average = app.sumValue;
				average /= app.sampleCount;
			
				// LeakageMeasurement.start puts this value into its reading command, and finish
				// uses it to compute the distance.
				app.loopResistance = average;
				
				v = format(average);
				
				app.valuePanel.valueLabel.setText(v);
				app.valuePanel.unitLabel.setText(app.unitText);
				
				app.setTableValue(app.phaseIndex + 1, app.currentMode, app.displayValue);
				
				// The accumulators are reset so the next batch of 16 samples starts fresh.
				average = 0;
				app.sumValue = 0;
				app.sampleCount = 0;
				app.collecting = false;
				
				app.progressBar.setValue(app.sampleCount);
			}
		}
	}
}
