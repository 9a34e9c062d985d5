/*
 * Shows the current measured value in a huge centered label, with its unit in a large label
 * underneath, inside an etched and padded border. The measurement classes write both labels
 * directly through the public fields.
 */
package bridge;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Panel showing the current measured value and its unit
public class ResultPanel extends JPanel
{
	private MainFrame
		app; // parent application frame

	public JLabel
		valueLabel,
		unitLabel;

	// constructor
	ResultPanel(MainFrame mf)
	{
		app = mf;
		
		setBorder (
				BorderFactory.createCompoundBorder(
						app.etchedBorder,
						app.wideBorder));
		setLayout (new GridBagLayout ());
		// One constraints object is reused with only gridy changed, so the unit label sits in the
		// row below the value.
		GridBagConstraints c = app.createConstraints();
	
		valueLabel = new JLabel(". . .");
		valueLabel.setFont(app.hugeFont);
		valueLabel.setHorizontalAlignment(JLabel.CENTER);
		valueLabel.setFocusable(false);

		unitLabel = new JLabel(" ");
		unitLabel.setFont(app.largeFont);
		unitLabel.setHorizontalAlignment(JLabel.CENTER);
		unitLabel.setFocusable(false);

		c.gridx = 0;
		c.gridy = 0;		
		add(valueLabel, c);

		c.gridx = 0;
		c.gridy = 1;		
		add(unitLabel, c);
	}
}
