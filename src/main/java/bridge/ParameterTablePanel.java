/*
 * Builds the read-only parameters table inside a scroll pane: a label column followed by AC, BC
 * and AB columns, and one row per entry in rowLabels. Measurement classes write into it by row and
 * column index, so the order of rowLabels and columnNames fixes where their results land.
 */
package bridge;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

// Container panel for the parameters table
public class ParameterTablePanel extends JPanel
{
	private MainFrame
		app; // parent application frame

	private ParameterTableModel
		model = new ParameterTableModel(this);

	public JTable
		table;

	public JScrollPane
		scrollPane;

	String[]
		//Parameters table column names
		columnNames = {
				Main.messages.getString("Parameter"),
				"AC",
				"BC",
				"AB"};
	
	/**
	 * The measurement classes use row indexes 3 and 5 directly, so reordering these labels
	 * misplaces their results.
	 */
	String[]
		// Parameters table row labels
		rowLabels = {
				Main.messages.getString("Cable Length (m)"),
				Main.messages.getString("Insulation resistance (MOhm)  AC / BC / AB"),
				Main.messages.getString("R correlation of wires insulation (coeff K)"),
				Main.messages.getString("Loop resistance (Ohm) AB"),
				Main.messages.getString("Ohmic asymmetry (Ohm)"),
				Main.messages.getString("Distance to leakage (m)"),
				Main.messages.getString("Distance with provision for coeff K (m)"),
				Main.messages.getString("Capacity (nF)  AC / BC / AB"),
				Main.messages.getString("Capacity asymmetry (nF)")};
	
	// constructor
	ParameterTablePanel(MainFrame mw)
	{
		app = mw;
				
		initTable();

		setLayout(new GridBagLayout ());
		scrollPane = new JScrollPane(table);
		
		GridBagConstraints c = app.createConstraints();
		add(scrollPane, c);
	}
	

	// Initialize table structure
	private void initTable()
	{
		int row;
		
		// The model gets its columns and rows only after the table is created, so the table's
		// whole structure comes from the two loops below.
		table = new JTable(model);
		table.setFont(app.tinyFont);
		table.getTableHeader().setFont(app.tinyFont);

		table.getTableHeader().setPreferredSize(new Dimension(0, 20));

		table.setFocusable(false);
		
		for (int columnNumber = 0; columnNumber < columnNames.length; columnNumber++)
		{
			model.addColumn(columnNames[columnNumber]);
		}
		
		for (row = 0; row < rowLabels.length; row++)
		{
			// Each row starts with its label, blanks in the AC and BC cells and an empty AB cell.
			model.addRow(new Object[]{rowLabels[row], " ", " ", ""});
			table.setRowHeight(20);
		}
		
		// The label column is given a wide preferred width to fit the long row labels.
		table.getColumnModel().getColumn(0).setPreferredWidth(260);

		table.setFillsViewportHeight(true);
		table.setOpaque(true);

		// A disabled table cannot be edited or selected by the user, while the measurement classes
		// still set the selected row from code.
		table.setEnabled(false);

		table.getTableHeader().setReorderingAllowed(false);
	}
}
