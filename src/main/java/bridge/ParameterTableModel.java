package bridge;

import javax.swing.table.DefaultTableModel;

// Model of the parameters table; ParameterTablePanel adds its columns and rows
public class ParameterTableModel extends DefaultTableModel
{
	final ParameterTablePanel
		owner; // panel showing the table

	// constructor
	ParameterTableModel(ParameterTablePanel panel)
	{
		super();
		owner = panel;
	}
}
