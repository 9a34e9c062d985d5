package bridge;

import javax.swing.table.DefaultTableModel;

// Model of the parameters table; the panel showing it adds its columns and rows
public class ParameterTableModel extends DefaultTableModel
{
	// constructor
	ParameterTableModel(ParameterTablePanel panel)
	{
		super();
	}
}
