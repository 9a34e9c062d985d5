/*
 * Builds the bridge window's horizontal toolbar and gives each button a listener that reaches back
 * through this panel to the owning MainFrame. The connect toggle stands alone, while the voltage,
 * insulation, capacity, loop, leakage and results toggles share one ButtonGroup, so at most one of
 * them is selected at a time. Every button except connect starts disabled, and setControlsEnabled
 * switches them all together; ConnectListener calls it with false on disconnect. Listeners read
 * the package-visible button fields to check enabled or selected state before acting.
 */
package bridge;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ToolbarPanel extends JPanel {
	/**
	 * Every listener goes through this reference to reach the frame's command queue, modes and
	 * views; the constructor also takes borders and the small font from it.
	 */
	MainFrame			owner;
	
	/**
	 * Makes the mode toggles mutually exclusive. connectButton is kept out of the group, so its
	 * selected state does not depend on the chosen mode.
	 */
	final ButtonGroup    buttonGroup;
	
	JToggleButton        connectButton;
	JToggleButton        voltageButton;
	JToggleButton        insulationButton;
	JToggleButton        capacityButton;
	JToggleButton        loopButton;
	JToggleButton        leakageButton;
	private JToggleButton        resultsButton;
	JButton        mtdrButton;
	private JButton        clearButton;
	
	ToolbarPanel(MainFrame owner) {
		this.owner = owner;
		// owner must already be assigned here and before configureButtons runs, because both read
		// its borders and smallFont.
		setBorder(BorderFactory.createCompoundBorder(this.owner.etchedBorder, this.owner.paddedBorder));
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		this.connectButton = new JToggleButton(Main.messages.getString("Connect"));
		connectButton.setToolTipText(Main.messages.getString("Connect"));
		this.voltageButton = new JToggleButton(Main.messages.getString("Voltage"));
		voltageButton.setToolTipText(Main.messages.getString("Voltage"));
		this.insulationButton = new JToggleButton(Main.messages.getString("Insulation"));
		insulationButton.setToolTipText(Main.messages.getString("Insulation"));
		this.capacityButton = new JToggleButton(Main.messages.getString("Capacity"));
		capacityButton.setToolTipText(Main.messages.getString("Capacity"));
		this.loopButton = new JToggleButton(Main.messages.getString("RLoop"));
		loopButton.setToolTipText(Main.messages.getString("RLoop"));
		this.leakageButton = new JToggleButton(Main.messages.getString("Leakage"));
		leakageButton.setToolTipText(Main.messages.getString("Leakage"));
		this.resultsButton = new JToggleButton(Main.messages.getString("Results"));
		resultsButton.setToolTipText(Main.messages.getString("Results"));		
		this.mtdrButton = new JButton("MTDR");
		mtdrButton.setToolTipText("MTDR");
		this.clearButton = new JButton(Main.messages.getString("Clear"));
				
		buttonGroup = new ButtonGroup();
		buttonGroup.add(voltageButton);
		buttonGroup.add(insulationButton);
		buttonGroup.add(capacityButton);
		buttonGroup.add(loopButton);
		buttonGroup.add(leakageButton);
		buttonGroup.add(resultsButton);

		// Must run after every button is constructed, because it dereferences each button field.
		configureButtons();

		// The layout order differs from the creation order. 5-pixel struts separate neighbouring
		// mode toggles, 15-pixel struts set off the groups, and the glue pushes MTDR to the right
		// edge.
		add(Box.createHorizontalStrut(5));
		add(connectButton);
		add(Box.createHorizontalStrut(15));
		add(voltageButton);
		add(Box.createHorizontalStrut(5));
		add(insulationButton);
		add(Box.createHorizontalStrut(5));
		add(loopButton);
		add(Box.createHorizontalStrut(5));
		add(leakageButton);
		add(Box.createHorizontalStrut(5));
		add(capacityButton);
		add(Box.createHorizontalStrut(15));
		add(clearButton);
		add(Box.createHorizontalGlue());
		add(mtdrButton);
		add(Box.createHorizontalStrut(15));

		// The handlers are mouse listeners, so they react to a mouse release over the button, not
		// to action events.
		connectButton.addMouseListener(new ConnectListener(this));
		voltageButton.addMouseListener(new VoltageListener(this));
		insulationButton.addMouseListener(new InsulationListener(this));
		loopButton.addMouseListener(new LoopListener(this));
		leakageButton.addMouseListener(new LeakageListener(this));
		capacityButton.addMouseListener(new CapacityListener(this));
		resultsButton.addMouseListener(new ResultsListener(this));
		mtdrButton.addMouseListener(new MtdrListener(this));
		clearButton.addMouseListener(new MeasureAllListener(this));
	}

	/**
	 * Turns off focus painting and focusability so no button takes keyboard focus, and applies the
	 * owner's small font. It also disables every button except connect until
	 * setControlsEnabled(true) is called.
	 */
	private void configureButtons() {
		connectButton.setFocusPainted(false);
		connectButton.setFont(owner.smallFont);
		connectButton.setFocusable(false);

		voltageButton.setFocusPainted(false);
		voltageButton.setEnabled(false);
		voltageButton.setFont(owner.smallFont);
		voltageButton.setFocusable(false);

		insulationButton.setFocusPainted(false);
		insulationButton.setEnabled(false);
		insulationButton.setFont(owner.smallFont);
		insulationButton.setFocusable(false);
		
		capacityButton.setFocusPainted(false);
		capacityButton.setEnabled(false);
		capacityButton.setFont(owner.smallFont);
		capacityButton.setFocusable(false);

		loopButton.setFocusPainted(false);
		loopButton.setEnabled(false);
		loopButton.setFont(owner.smallFont);
		loopButton.setFocusable(false);
		
		leakageButton.setFocusPainted(false);
		leakageButton.setEnabled(false);
		leakageButton.setFont(owner.smallFont);
		leakageButton.setFocusable(false);
		
		resultsButton.setFocusPainted(false);
		resultsButton.setEnabled(false);
		resultsButton.setFont(owner.smallFont);
		resultsButton.setFocusable(false);
		
		mtdrButton.setFocusPainted(false);
		mtdrButton.setEnabled(false);
		mtdrButton.setFont(owner.smallFont);
		mtdrButton.setFocusable(false);
		
		clearButton.setFocusPainted(false);
		clearButton.setEnabled(false);
		clearButton.setFont(owner.smallFont);
		clearButton.setFocusable(false);
	}

	
	/**
	 * connectButton is not touched, so the user can still connect or disconnect while the other
	 * buttons are disabled.
	 */
	public void setControlsEnabled(boolean enable) {
		voltageButton.setEnabled(enable);
		insulationButton.setEnabled(enable);
		capacityButton.setEnabled(enable);
		loopButton.setEnabled(enable);
		leakageButton.setEnabled(enable);
		resultsButton.setEnabled(enable);
		mtdrButton.setEnabled(enable);
		clearButton.setEnabled(enable);		
	}
	
	public void clickConnect() {
		connectButton.doClick();
	}
	
	/**
	 * Sets the selection directly. No mouse event is produced, so ConnectListener is not invoked
	 * by this call.
	 */
	public void setConnected(boolean b) {
		connectButton.setSelected(b);	
	}
	
	/**
	 * LeakageListener calls this to go back to voltage mode when currentMode is 0 and no loop
	 * resistance is stored.
	 */
	public void clickVoltage() {
		voltageButton.doClick();
	}
}
