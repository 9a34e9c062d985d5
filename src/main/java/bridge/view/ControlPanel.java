/*
 * Builds the top row of buttons, wires each button to its listener and carries out the open and
 * save actions those listeners call. Opening asks a TdrFileConverter to read a .tdr file, stores
 * the resulting TraceData on the shared MainView and passes its samples, reversed and narrowed to
 * short, to the waveform canvas. Saving hands a user-chosen path to the same converter. The
 * directory last used in an approved dialog is remembered and offered by the next dialog.
 */
package bridge.view;

import bridge.Main;
import bridge.tdr.TdrFileConverter;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ControlPanel extends JPanel
{
	MainView mainView;
	/**
	 * One converter serves both openFile and saveFile for the life of the panel.
	 */
	private TdrFileConverter controller;
	JToggleButton connectButton;
	JToggleButton parameterButton;
	JButton openButton;
	JButton saveButton;
	JButton bridgeButton;

	/**
	 * Stays null until a dialog is approved, and a null current directory makes JFileChooser start
	 * in its default directory.
	 */
	private File lastDirectory;

	/**
	 * Reads mainView.mainFrame at once, so the view's mainFrame must be assigned before this panel
	 * is built.
	 */
	ControlPanel(MainView mainView)
	{
		super();
		this.mainView = mainView;
		setBorder(BorderFactory.createCompoundBorder(mainView.mainFrame.etchedBorder, mainView.mainFrame.paddedBorder));
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		controller = new TdrFileConverter(mainView);
		connectButton = new JToggleButton(Main.messages.getString("Connect"));
		parameterButton = new JToggleButton(Main.messages.getString("Parameter"));
		openButton = new JButton(Main.messages.getString("Open"));
		saveButton = new JButton(Main.messages.getString("Save"));
		bridgeButton = new JButton(Main.messages.getString("Bridge"));

		// All five buttons are styled and enabled before they are added. setControlsEnabled(true)
		// below then sets the parameter and bridge buttons again.
		configureButtons();

		add(Box.createHorizontalStrut(5));
		add(connectButton);
		add(Box.createHorizontalStrut(15));
		add(bridgeButton);

		// The glue takes the spare width, so connect and bridge stay at the left while open, save
		// and parameter sit at the right.
		add(Box.createHorizontalGlue());

		add(openButton);
		add(Box.createHorizontalStrut(5));
		add(saveButton);
		add(Box.createHorizontalStrut(5));
		add(parameterButton);
		add(Box.createHorizontalStrut(15));

		setControlsEnabled(true);

		// Each listener acts in mouseReleased and checks its button's own enabled or selected
		// state at that moment.
		connectButton.addMouseListener(new ConnectListener(this));
		parameterButton.addMouseListener(new ParameterListener(this));
		openButton.addMouseListener(new OpenListener(this));
		saveButton.addMouseListener(new SaveListener(this));
		bridgeButton.addMouseListener(new BridgeListener(this));

	}

	/**
	 * Every button is made non-focusable so that clicking it never pulls keyboard focus away from
	 * other components, and all of them share the frame's small font.
	 */
	private void configureButtons()
	{
		connectButton.setFocusPainted(false);
		connectButton.setEnabled(true);
		connectButton.setFont(mainView.mainFrame.smallFont);
		connectButton.setFocusable(false);

		parameterButton.setFocusPainted(false);
		parameterButton.setEnabled(true);
		parameterButton.setFont(mainView.mainFrame.smallFont);
		parameterButton.setFocusable(false);

		bridgeButton.setFocusPainted(false);
		bridgeButton.setEnabled(true);
		bridgeButton.setFont(mainView.mainFrame.smallFont);
		bridgeButton.setFocusable(false);

		openButton.setFocusPainted(false);
		openButton.setEnabled(true);
		openButton.setFont(mainView.mainFrame.smallFont);
		openButton.setFocusable(false);

		saveButton.setFocusPainted(false);
		saveButton.setEnabled(true);
		saveButton.setFont(mainView.mainFrame.smallFont);
		saveButton.setFocusable(false);

	}

	public void clickConnect()
	{
		connectButton.doClick();
	}
	public void setConnectSelected(boolean selected)
	{
		connectButton.setSelected(selected);
	}
	/**
	 * Only the parameter and bridge buttons change, so connect, open and save stay enabled.
	 */
	public void setControlsEnabled(boolean enabled)
	{
		parameterButton.setEnabled(enabled);
		bridgeButton.setEnabled(enabled);
	}

	// File Operations

	/**
	 * Brings up a file chooser to select a saved waveform to display and load the selected file. If succesfully loaded this file will
	 * replace the current waveform on the panel
	 */
	public void openFile()
	{
		JFileChooser chooser = new JFileChooser();

		chooser.setCurrentDirectory(lastDirectory);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("TDR file", "tdr");
		chooser.setMultiSelectionEnabled(false);
		// Removing the accept-all filter leaves the single .tdr filter as the only choice.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(filter);
		chooser.setDialogTitle("Open File");
		int ret = chooser.showOpenDialog(this);

		if (ret == JFileChooser.APPROVE_OPTION)
		{	
			String name = chooser.getSelectedFile().getAbsolutePath();
			// A false result shows the error dialog and returns, leaving data, the canvas and
			// lastDirectory as they were.
			if (!controller.convertToData(name))
			{
				JOptionPane.showMessageDialog(this, String.format("error tdr file %s", name), "Open File", JOptionPane.ERROR_MESSAGE);
				return;
			}
			mainView.data = controller.getData();
			// Samples are handed to the canvas in reverse order
			short[] samples = new short[mainView.data.samples.length];
			// Example: stored samples {a, b, c} reach the canvas as {c, b, a}, and the cast
			// narrows each value to short.
			for (int i = 0; i < samples.length; i++)
			{
				samples[samples.length - 1 - i] = (short) mainView.data.samples[i];
			}
			mainView.canvas.setSamples(samples);
			// The directory is remembered only after a successful load.
			lastDirectory = chooser.getCurrentDirectory();
		}

	}

	/**
	 * Saves the displayed waveform information to a .tdr file selected by the user.
	 */
	protected void saveFile()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(lastDirectory);
		// Unlike openFile, the accept-all filter stays available here.
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("TDR file", "tdr"));
		int ret = chooser.showSaveDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			lastDirectory = chooser.getCurrentDirectory();
			// The extension is appended every time, so a chosen name "trace" is written as
			// "trace.tdr". The directory was already recorded before this call.
			controller.saveFile(file.getPath() + ".tdr");
		}
	}

}
