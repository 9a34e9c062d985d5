package bridge;

// class of processes responsible for insulation resistance measurement: runs over AC, BC and AB
// like the capacity measurement, with the filter of the first control panel row sent with each
// reading
public class InsulationMeasurement extends CapacityMeasurement
{
	private int
		filter; // index of the chosen filter item


	// constructor
	InsulationMeasurement(MainFrame mw)
	{
		super(mw);
		mode = app.insulationModeIndex;
		// Row 1 is "Insulation resistance (MOhm)  AC / BC / AB".
		row = 1;
		modeCommand = app.setInsulationModeCommand;
		unit = "MOhm";
		largeUnit = "GOhm";

		// The filter orders 0 (none) to 3 stand at the same indexes.
		for (int i = 0; i < 4; i++)
		{
			app.controlPanel.insertFilterItem(0, i, i);
		}
	}


	// choose the filter sent with the following readings
	public void setFilter(int index)
	{
		filter = index;
	}


	// show the first filter row with the chosen filter
	@Override
	protected void showFilters()
	{
		app.controlPanel.setHiddenRows(2);
		app.controlPanel.setLabelText(0, Main.messages.getString("filter"));
		app.controlPanel.setFilterSelection(0, filter);
	}


	@Override
	protected String readCommand()
	{
		return "get-irk-insulation:ctag1:" + filter + ";";
	}
}
