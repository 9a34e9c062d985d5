package bridge;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Panel of the three phase cells AC, BC and AB; the cell of the current phase is marked
public class PhaseIndicator extends JPanel
{
	private MainFrame
		app; // parent application frame

	public JLabel[]
		labels = new JLabel[3];

	// constructor
	PhaseIndicator(MainFrame mf)
	{
		app = mf;
		String[] phases = {"AC", "BC", "AB"};

		setBorder(BorderFactory.createCompoundBorder(app.etchedBorder, app.paddedBorder));
		setLayout(new GridLayout(1, 3, 5, 5));
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = new JLabel(". . .", JLabel.CENTER);
			labels[i].setFont(app.largeFont);
			labels[i].setBorder(BorderFactory.createTitledBorder(app.etchedBorder, phases[i]));
			labels[i].setOpaque(true);
			labels[i].setFocusable(false);
			add(labels[i]);
		}
	}

	// clear the mark of every cell
	public void reset()
	{
		for (int i = 0; i < labels.length; i++)
		{
			labels[i].setBackground(getBackground());
		}
	}

	// mark the cell of the given phase only
	public void select(int phase)
	{
		reset();
		labels[phase].setBackground(Color.WHITE);
	}
}
