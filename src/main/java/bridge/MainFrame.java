package bridge;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

import bridge.view.MainView;

// Main application frame: the bridge screen and the MTDR screen share one device link
public class MainFrame extends JFrame
{
	public Font
		font = new Font("Dialog", Font.PLAIN, 12),
		tinyFont = new Font("Dialog", Font.PLAIN, 11),
		smallFont = new Font("Dialog", Font.BOLD, 12),
		mediumFont = new Font("Dialog", Font.PLAIN, 14),
		largeFont = new Font("Dialog", Font.BOLD, 20),
		hugeFont = new Font("Dialog", Font.BOLD, 40);

	public Border
		etchedBorder = BorderFactory.createEtchedBorder(),
		paddedBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5),
		wideBorder = BorderFactory.createEmptyBorder(10, 30, 10, 30);

	// bridge screen
	public JPanel
		contentPane = new JPanel();
	public ToolbarPanel
		headerPanel;
	public ControlPanel
		controlPanel;
	public PhaseIndicator
		phaseIndicator;
	public ResultPanel
		valuePanel;
	public JProgressBar
		progressBar = new JProgressBar();
	public ParameterTablePanel
		tablePanel;

	// MTDR screen, hidden until the MTDR button is pressed
	public MainView
		mtdrView;

	// measurement modes
	public AveragingState
		voltageMode;
	public InsulationMeasurement
		insulationMode;
	public ResistanceMeasurement
		loopMode;
	public LeakageMeasurement
		leakageMode;
	public CapacityMeasurement
		capacityMode;

	// mode indexes: voltage, insulation, loop resistance, leakage, capacity
	public final int
		voltageModeIndex = 0,
		insulationModeIndex = 1,
		loopModeIndex = 2,
		leakageModeIndex = 3,
		capacityModeIndex = 4;

	public int
		currentMode = voltageModeIndex;

	// batch size of each mode as a power of two
	public int[]
		sampleLimitBits = new int[5];

	// device link; the dialog offers this machine and the device stand-in's port
	public String
		hostText = "127.0.0.1",
		portText = "5025",
		host = hostText;
	public int
		port = Integer.parseInt(portText);
	public Socket
		socket;
	public DataInputStream
		dataIn;
	public DataOutputStream
		dataOut;
	public DeviceReader
		worker;
	public volatile boolean
		workerRunning = false;

	// commands waiting for the worker; a ctag1 command is a reading the worker repeats
	public final Queue<String>
		commandQueue = new ConcurrentLinkedQueue<String>();

	// reading state
	public String
		lastTag = "",
		rawReading = "",
		unitText = "",
		displayValue = "";
	public boolean
		readingReceived,
		skipNextReading,
		keyLocked,
		manualMode,
		collecting;
	public int
		sampleCount,
		phaseIndex;
	public double
		sumValue,
		sumOtherValue,
		roundedValue,
		loopResistance = -1.0; // for the leakage measurement, negative until measured

	public String
		irkInitCommand = "init-irk:ctag0:;",
		setVoltageModeCommand = "set-irk-mode:ctag0:voltage;",
		setInsulationModeCommand = "set-irk-mode:ctag0:insulation;",
		setRloopModeCommand = "set-irk-mode:ctag0:rloop;",
		setLeakageModeCommand = "set-irk-mode:ctag0:leakage;",
		setCapacityModeCommand = "set-irk-mode:ctag0:capacity;",
		setCommutationACCommand = "set-irk-commutation:ctag0:ac;",
		setCommutationBCCommand = "set-irk-commutation:ctag0:bc;",
		setCommutationABCommand = "set-irk-commutation:ctag0:ab;",
		getVoltageReadCommand = "get-irk-voltage:ctag1:;",
		getRloopReadCommand = "get-irk-rloop:ctag1:;",
		getCapacityReadCommand = "get-irk-capacity:ctag1:;",
		getLeakageReadCommand = "get-irk-leakage:ctag1:" + loopResistance + ";";

	// constructor
	public MainFrame()
	{
		super(Main.messages.getString("caption"));
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		headerPanel = new ToolbarPanel(this);
		controlPanel = new ControlPanel(this);
		phaseIndicator = new PhaseIndicator(this);
		valuePanel = new ResultPanel(this);
		tablePanel = new ParameterTablePanel(this);

		voltageMode = new AveragingState(this);
		insulationMode = new InsulationMeasurement(this);
		loopMode = new ResistanceMeasurement(this);
		leakageMode = new LeakageMeasurement(this);
		capacityMode = new CapacityMeasurement(this);

		// toolbar on top; control panel at the left of the phase cells and the value; then the
		// progress bar and the table, which takes the spare height
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = createConstraints();
		c.gridwidth = 2;
		c.weighty = 0;
		contentPane.add(headerPanel, c);
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 2;
		c.weightx = 0;
		contentPane.add(controlPanel, c);
		c.gridx = 1;
		c.gridheight = 1;
		c.weightx = 1;
		contentPane.add(phaseIndicator, c);
		c.gridy = 2;
		contentPane.add(valuePanel, c);
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		contentPane.add(progressBar, c);
		c.gridy = 4;
		c.weighty = 1;
		contentPane.add(tablePanel, c);

		mtdrView = new MainView(this);
		mtdrView.setVisible(false);

		// Both screens share one cell; only the visible one is laid out.
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(contentPane, createConstraints());
		getContentPane().add(mtdrView, createConstraints());

		setSize(900, 720);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	// constraints that fill cell 0, 0 and take the spare space; each call gives a new object
	public GridBagConstraints createConstraints()
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		return c;
	}

	// open the link to host and port; a device silent for 5 s makes the worker's read fail
	public boolean connect()
	{
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 10000);
			socket.setSoTimeout(5000);
			return true;
		}
		catch (IOException e)
		{
			showError(Main.messages.getString("Connection doesn't established."),
						Main.messages.getString("Connection error."));
			return false;
		}
	}

	public void disconnect()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			System.out.println("Can't close the connection!");
		}
	}

	public InputStream getSocketInput()
	{
		try
		{
			return socket.getInputStream();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public OutputStream getSocketOutput()
	{
		try
		{
			return socket.getOutputStream();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	// start the bridge's dialogue with the device on the open link
	public void startWorker()
	{
		workerRunning = true;
		worker = new DeviceReader(this);
		worker.start();
	}

	// the modal "TCP/IP Parameters" dialog; it returns when Connect or Cancel hides it
	public void showSettingsDialog()
	{
		ConnectionDialog dialog = new ConnectionDialog(this, this);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	public void showError(String message, String title)
	{
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}

	// Called by the worker for each reading: it joins the batch being collected (every reading
	// in auto mode) and goes on to the current mode. A voltage reading "~ac/+dc" adds both parts.
	public void dispatchReading()
	{
		if (!skipNextReading && (collecting || !manualMode))
		{
			collecting = true;
			sampleCount++;
			if (currentMode == voltageModeIndex)
			{
				int slash = rawReading.indexOf("/");
				sumValue += Double.parseDouble(rawReading.substring(1, slash));
				sumOtherValue += Double.parseDouble(rawReading.substring(slash + 1));
			}
			else
			{
				sumValue += Double.parseDouble(rawReading);
			}
			progressBar.setValue(sampleCount);
		}

		switch (currentMode)
		{
		case voltageModeIndex:
			voltageMode.updateAverage();
			break;
		case insulationModeIndex:
			insulationMode.update();
			break;
		case loopModeIndex:
			loopMode.update();
			break;
		case leakageModeIndex:
			leakageMode.finish();
			break;
		case capacityModeIndex:
			capacityMode.update();
			break;
		}
	}

	// a command waits in the queue until its reply has come
	public boolean isAwaitingReply()
	{
		return !commandQueue.isEmpty();
	}

	// start the current mode again; the reading still on its way is skipped
	public void resetCurrentMode()
	{
		skipNextReading = true;
		switch (currentMode)
		{
		case voltageModeIndex:
			voltageMode.reset();
			break;
		case insulationModeIndex:
			insulationMode.activate();
			break;
		case loopModeIndex:
			loopMode.start();
			break;
		case leakageModeIndex:
			leakageMode.start();
			break;
		case capacityModeIndex:
			capacityMode.activate();
			break;
		}
	}

	public void updateCell(int col, int row, String value)
	{
		tablePanel.table.setValueAt(value, row, col);
	}

	// modes 1 to 4 have their results in table rows 1, 3, 5 and 7
	public void setTableValue(int col, int mode, String value)
	{
		updateCell(col, 2 * mode - 1, value);
	}
}
