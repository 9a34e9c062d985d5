/*
 * Builds a MainFrame's settings panel and wires each control to its listener. The panel is a
 * 5-by-2 grid with the mode and averaging-count combos above three label/filter-combo rows, plus
 * the coefficient K and average buttons. The listeners and AveragingState call back into it.
 * resetMeasurement clears the owner's shared sample counters and progress bar; the other methods
 * set the captions, visibility, items and selections of the combos.
 */
package bridge;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ControlPanel extends JPanel {

	MainFrame owner;

	// Set Up Panel components
	private JLabel[] valueLabels = new JLabel[3];
	/**
	 * The row ids 0 to 2 used by the methods below index these two arrays. Only row 0's combo gets
	 * a listener.
	 */
	JComboBox[] filterCombos = new JComboBox[3];

	private JLabel filterLabel = new JLabel(), averageLabel = new JLabel();
	JComboBox		modeCombo = new JComboBox(), averageCombo = new JComboBox();
	public JButton	coeffKButton = new JButton();
	private JButton averageButton = new JButton();

	/**
	 * Scratch value used while filling averageCombo; after the constructor it holds 1.
	 */
	private int filterValue;

	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------

	ControlPanel(MainFrame mf)
		{
			owner = mf;
			setBorder(BorderFactory.createCompoundBorder(owner.etchedBorder,
															owner.paddedBorder));

			for (int i = 0; i < 3; i++)
				{
					valueLabels[i] = new JLabel("");
					filterCombos[i] = new JComboBox();
					filterCombos[i].setVisible(false);
					valueLabels[i].setFocusable(false);
					filterCombos[i].setFocusable(false);
					valueLabels[i].setFont(owner.mediumFont);
					filterCombos[i].setFont(owner.mediumFont);
			}

			coeffKButton.setVisible(false);
			coeffKButton.setFont(owner.mediumFont);
			averageButton.setFont(owner.mediumFont);
			filterLabel.setFont(owner.mediumFont);
			averageLabel.setFont(owner.mediumFont);
			averageCombo.setFont(owner.mediumFont);
			modeCombo.setFont(owner.mediumFont);
			coeffKButton.setFocusable(false);
			averageButton.setFocusable(false);
			filterLabel.setFocusable(false);
			averageLabel.setFocusable(false);
			averageCombo.setFocusable(false);
			modeCombo.setFocusable(false);
			coeffKButton.setText(Main.messages.getString("press_k"));
			averageButton.setText(Main.messages.getString("press_average"));
			filterLabel.setText(Main.messages.getString("filter"));
			averageLabel.setText(Main.messages.getString("num_average"));

			filterValue = 0;

			// Each value is inserted at the front, so the list ends as 1, 2, 4 ... 512 and index n
			// shows 2^n. This is the same exponent AverageCountListener stores in sampleLimitBits.
			for (int i = 0; i < 10; i++)
				{
					filterValue = 512 >> i;
					averageCombo.insertItemAt(filterValue, 0);
			}
			averageCombo.setSelectedIndex(0);

			modeCombo.insertItemAt(Main.messages.getString("auto"), 0);
			modeCombo.insertItemAt(Main.messages.getString("manual"), 1);
			modeCombo.setSelectedIndex(0);

			JPanel box = new JPanel();
			// Five rows of two: the filter label and mode combo, the averaging label and combo,
			// then the three value-label and filter-combo pairs.
			GridLayout gl1 = new GridLayout(5, 2);
			gl1.setHgap(5);
			gl1.setVgap(5);
			box.setLayout(gl1);
			box.add(filterLabel);
			box.add(modeCombo);
			box.add(averageLabel);
			box.add(averageCombo);
			for (int i = 0; i < 3; i++)
				{
					box.add(valueLabels[i]);
					box.add(filterCombos[i]);
			}
			setLayout(new GridBagLayout());
			GridBagConstraints gbcs = owner.createConstraints();
			gbcs.insets = new Insets(5, 5, 5, 5);
			gbcs.fill = GridBagConstraints.HORIZONTAL;
			gbcs.gridx = 0;
			gbcs.gridy = 0;
			add(box, gbcs);
			gbcs.gridx = 0;
			gbcs.gridy = 1;
			add(coeffKButton, gbcs);
			gbcs.gridx = 0;
			gbcs.gridy = 2;
			add(averageButton, gbcs);

			// Установка слушателей событий
			coeffKButton.addMouseListener(new CoeffKListener(this));
			averageButton.addMouseListener(new AverageListener(this));
			// Added only after the initial selections above, so those setSelectedIndex calls do
			// not run ModeChangeListener or AverageCountListener.
			modeCombo.addActionListener(new ModeChangeListener(this));
			averageCombo.addActionListener(new AverageCountListener(this));
			filterCombos[0].addActionListener(new FilterListener(this));
		}

	//-----------------------------------------------------------------------------------

	final void resetMeasurement()
		{
			// Zeroes the current mode's result only when it is not -1.0, so a mode with no
			// completed average keeps its -1.0 marker through the reset. A mode index outside 0 to
			// 4 skips this step.
			switch (owner.currentMode)
				{
					case 0:
						if (owner.voltageMode.leftResult != -1.0)
							{
								owner.voltageMode.leftResult = 0.0;
								owner.voltageMode.rightResult = 0.0;
						}
						break;

					case 1:
						if (owner.insulationMode.value != -1.0)
							{
								owner.insulationMode.value = 0.0;
						}
						break;

					case 2:
						if (owner.loopMode.average != -1.0)
							{
								owner.loopMode.average = 0.0;
						}
						break;

					case 3:
						if (owner.leakageMode.average != -1.0)
							{
								owner.leakageMode.average = 0.0;
						}
						break;

					case 4:
						if (owner.capacityMode.value != -1.0)
							{
								owner.capacityMode.value = 0.0;
						}
						break;

					default:
						break;
			}
			// Clears the shared sum, second sum and count for every mode alike. The progress bar
			// range is recomputed because the exponent may just have changed; exponent 9 gives a
			// maximum of 512.
			owner.sampleCount = 0;
			owner.sumValue = 0.0;
			owner.sumOtherValue = 0.0;
			owner.progressBar.setMaximum(1 << owner.sampleLimitBits[owner.currentMode]);
			owner.progressBar.setValue(owner.sampleCount);
			owner.progressBar.setIndeterminate(false);
		}

	//-----------------------------------------------------------------------------------

	/**
	 * Скрыть ряды настроечных элементов
	 * @param byRow int
	 */
	public void setHiddenRows(int byRow)
		{
			// First shows all three filter combos and clears their labels, then hides from the
			// bottom. A value of 1 hides id 2, 2 hides ids 1 and 2, and 3 hides all three; 0 or
			// any other value leaves all three visible. Labels are only emptied, never hidden.
			for (int i = 0; i < 3; i++)
				{
					valueLabels[i].setText("");
					filterCombos[i].setVisible(true);
			}

			switch (byRow)
				{
					case 1:
						filterCombos[2].setVisible(false);
						break;

					case 2:
						filterCombos[1].setVisible(false);
						filterCombos[2].setVisible(false);
						break;

					case 3:
						for (int i = 0; i < 3; i++)
							{
								filterCombos[i].setVisible(false);
						}
						break;

					default:
						break;
			}
		}

	//-----------------------------------------------------------------------------------

	public void setExtraFiltersHidden(boolean state)
		{
			// Toggles only rows 1 and 2; the visibility of row 0 is left as it is.
			filterCombos[1].setVisible(!state);
			filterCombos[2].setVisible(!state);
		}

	//-----------------------------------------------------------------------------------

	public void setLabelText(int id, String text)
		{
			// id must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
			valueLabels[id].setText(text);
		}

	//-----------------------------------------------------------------------------------

	public void insertFilterItem(int id, String caption, int index)
		{
			filterCombos[id].insertItemAt(caption, index);
		}

	//-----------------------------------------------------------------------------------

	public void insertFilterItem(int id, int caption, int index)
		{
			filterCombos[id].insertItemAt(caption, index);
		}

	//-----------------------------------------------------------------------------------

	public void setFilterSelection(int id, int selected)
		{
			filterCombos[id].setSelectedIndex(selected);
		}

	//-----------------------------------------------------------------------------------

	public void selectAverageCount(int n)
		{
			// n is the exponent, not the count: n = 4 selects 16. Selecting fires
			// AverageCountListener, which stores n and resets the measurement.
			averageCombo.setSelectedIndex(n);
		}

	//-----------------------------------------------------------------------------------

	public void setManualMode(boolean mode)
		{
			// Fires ModeChangeListener, which sets manualMode to match and resets the
			// measurement.
			if (mode)
				{
					modeCombo.setSelectedIndex(1);
			}
			else
				{
					modeCombo.setSelectedIndex(0);
			}
		}

	//-----------------------------------------------------------------------------------

}
