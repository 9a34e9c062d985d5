/*
 * Assembles the main display from three parts: the control row at the top, a layered pane in the
 * middle and a horizontal scroll bar at the bottom. The layered pane holds the waveform canvas
 * beneath a hidden overlay that carries the settings panel. The view is the hub that child panels
 * and listeners reach through, holding the frame, the current ServerLinkThread worker, the loaded
 * trace data and the waveform. Each list of parameter choices is stored by a set method and
 * forwarded to the settings panel, and the matching select method maps a value string back to its
 * index there.
 */
package bridge.view;

import bridge.MainFrame;
import bridge.tdr.TraceData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.PrintStream;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class MainView extends JPanel
{
	static final boolean DEBUG = false;
    MainFrame mainFrame;
    /**
     * Null until startWorker runs. The connect and bridge listeners set it back to null when they
     * stop the worker.
     */
    ServerLinkThread worker = null;

    static final long serialVersionUID = 1L;

	// Child Objects View Settings
	public TdrSettingsPanel settingsPanel; // right-hand TDR parameter panel
	public ControlPanel controlPanel;	// top panel with load, save button
	public WaveformPanel canvas;       // center panel
	public JScrollBar scrollBar;       // horizontal scroll bar
	public JLayeredPane layers;
	public JPanel overlay;
	/**
	 * Final, so all code that synchronizes on it shares one monitor.
	 */
	final public Object lock = Integer.valueOf(1);

	public String titleText, subtitleText, captionText;

	// Local Display Information
	public float scale = 0f;
	public int numberOfSamples = 0;
	public int adcResolution = 10;

	// Presentation Parameters
	private String[] ranges;
	private String[] pulses;
	private String[] stretchings;
	private String[] amplifications;
	private String[] pulseAmplitudes;
	private String[] averagings;
	private String[] tdgs;
	public int[] markers;
	public String currentStretching = "1";

	// Waveform Data Array
	public TraceData data;
	public Waveform waveform;
	public int sampleCount;
	
	public double startTime;
	public double endTime;

	private final int maxPoints = 20;
	public final int borderWidth = 2;

	public MainView(MainFrame mainFrame) {
		super();

		// Set first because the ControlPanel constructor reads mainFrame.
		this.mainFrame = mainFrame;
		// Two marker slots, allocated before any child panel is built.
		this.markers = new int[2];

		controlPanel = new ControlPanel(this);

		settingsPanel = new TdrSettingsPanel(this);

		canvas = new WaveformPanel(this);
		canvas.setVisible(true);

		overlay = new JPanel();
		overlay.setLayout(new BorderLayout());
		overlay.setOpaque(false);
		overlay.setBounds(0, 0, 800, 500);
		settingsPanel.setVisible(true);
		overlay.add(settingsPanel, BorderLayout.LINE_END);
		// Hidden until the parameter toggle is selected.
		overlay.setVisible(false);

		layers = new JLayeredPane();  // canvas at bottom, then panel
		layers.setLayout(new GridBagLayout());

		GridBagConstraints constraints = mainFrame.createConstraints();

		// Layer 0 is painted beneath layer 1, so the overlay draws over the canvas. Both are
		// placed in the same grid cell from one set of constraints.
		layers.setLayer(canvas, 0, 0);
		layers.setLayer(overlay, 1, 0);

		layers.add(canvas, constraints);
		// These insets apply only to the overlay, which is added after the canvas, so the overlay
		// sits 3 pixels inside the canvas on every side.
		constraints.insets = new Insets(3, 3, 3, 3);
		layers.add(overlay, constraints);


		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		scrollBar.setMinimum(0);
		// With minimum and maximum both 0 the bar has an empty range until something sets new
		// limits.
		scrollBar.setMaximum(0);
		scrollBar.setValue(0);

		setLayout(new GridBagLayout());
		// Fresh constraints keep the layered pane's insets from carrying over. GridBagLayout
		// copies the constraints on each add, so one object is safely reused for all three rows.
		constraints = mainFrame.createConstraints();

		// Control panel
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(controlPanel, constraints);

		// Content layers panel
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		// Only this middle row has weighty 1, so the layered pane takes all extra height.
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		add(layers, constraints);

		// Scroll bar
		constraints.anchor = GridBagConstraints.SOUTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		constraints.gridx = 0;
		constraints.gridy = 2;
		add(scrollBar, constraints);

	}
	

	public  static PrintStream log(String pattern, Object... args)
	{
		return null;
	}
				
	/**
	 * Each call creates and starts a new thread and replaces the reference, and the previous
	 * worker is not stopped here.
	 */
	public void startWorker()
	{
		this.worker = new ServerLinkThread(this); 
	    worker.start();
	}




	public void setRanges(String[] ranges)
	{
		// Cloning keeps later changes to the caller's array out of this view.
		this.ranges = ranges.clone();
		settingsPanel.setRanges(this.ranges);
	}

	/**
	 * Exact, case-sensitive match; the first match wins, and no match leaves the selection
	 * unchanged. setRanges must run first. The other select methods follow the same rule.
	 */
	public void selectRange(String range)
	{
		// When the list is not empty, a null argument throws from compareTo.
		for (int i = 0; i < ranges.length; ++i)
			if (0 == ranges[i].compareTo(range))
			{
				settingsPanel.selectRange(i);
				break;
			}
	}

	public void setPulses(String[] pulses)
	{
		this.pulses = pulses.clone();
		settingsPanel.setPulses(this.pulses);
	}

	public void selectPulse(String pulse)
	{
		for (int i = 0; i < pulses.length; ++i)
			if (0 == pulses[i].compareTo(pulse))
			{
				settingsPanel.selectPulse(i);
				break;
			}
	}

	public void setStretchings(String[] stretchings)
	{
		this.stretchings = stretchings.clone();
		settingsPanel.setStretchings(this.stretchings);
	}

	public void selectStretching(String stretching)
	{
		for (int i = 0; i < stretchings.length; ++i)
			if (0 == stretchings[i].compareTo(stretching))
			{
				settingsPanel.selectStretching(i);
				break;
			}
	}

	public void setAmplifications(String[] amplifications)
	{
		this.amplifications = amplifications.clone();
		settingsPanel.setAmplifications(this.amplifications);
	}

	public void selectAmplification(String amplification)
	{
		for (int i = 0; i < amplifications.length; ++i)
			if (0 == amplifications[i].compareTo(amplification))
			{
				settingsPanel.selectAmplification(i);
				break;
			}
	}

	/**
	 * The comparison ignores case, so "separated" or "Separated" selects index 1. Any other value
	 * selects 0.
	 */
	public void setSeparatedMode(String condition)
	{
		if (0 == condition.toUpperCase().compareTo("SEPARATED"))
			settingsPanel.selectInputs(1);
		else
			settingsPanel.selectInputs(0);
	}

	public void setPulseAmplitudes(String[] pulseAmplitudes)
	{
		this.pulseAmplitudes = pulseAmplitudes.clone();
		settingsPanel.setPulseAmplitudes(this.pulseAmplitudes);
	}

	public void selectPulseAmplitude(String pulseAmplitude)
	{
		for (int i = 0; i < pulseAmplitudes.length; ++i)
			if (0 == pulseAmplitudes[i].compareTo(pulseAmplitude))
			{
				settingsPanel.selectPulseAmplitude(i);
				break;
			}
	}

	public void setAveragings(String[] averagings)
	{
		this.averagings = averagings.clone();
		settingsPanel.setAveragings(this.averagings);
	}

	public void selectAveraging(String averaging)
	{
		for (int i = 0; i < averagings.length; ++i)
			if (0 == averagings[i].compareTo(averaging))
			{
				settingsPanel.selectAveraging(i);
				break;
			}
	}

	/**
	 * "on" in any case selects 1, and every other value, "OFF" included, selects 0.
	 */
	void setDenoiseOn(String condition)
	{
		if (0 == condition.toUpperCase().compareTo("ON"))
			settingsPanel.selectDenoise(1);
		else
			settingsPanel.selectDenoise(0);
	}

	/**
	 * Same rule as setDenoiseOn: "on" in any case selects 1, and anything else selects 0.
	 */
	void setAntiexpOn(String condition)
	{
		if (0 == condition.toUpperCase().compareTo("ON"))
			settingsPanel.selectAntiexp(1);
		else
			settingsPanel.selectAntiexp(0);
	}

	public void setTdgs(String[] tdgs)
	{
		this.tdgs = tdgs.clone();

		settingsPanel.setTdgs(this.tdgs);
	}

	public void selectTdg(String tdg)
	{
		for (int i = 0; i < tdgs.length; ++i)
			if (0 == tdgs[i].compareTo(tdg))
			{
				settingsPanel.selectTdg(i);
				break;
			}

	}

	/**
	 * Determines the index of data point containing the given location
	 * @param location position to look up
	 * @return index of the waveform point containing the position
	 */
	public int indexForPosition(int location)
	{
		// Treats each point's high value as a width and adds them from the left until the running
		// total passes location, then returns the index of that point. Example: highs 10, 20, 30
		// with location 15 give a sum of 10 (not passed), then 30 (passed), so index is 2 and the
		// result is 1. A location beyond the total returns count - 1, and a count of 0 returns -1.
		int index = 0;
		double sum = 0;

		for (int i = 0; i < waveform.count; ++i)
		{
			sum += waveform.points[i].high;
			++index;
			if (location < sum)
				break;
		}

		return index - 1;
	}



	/**
	 * Sets the bounds of the settings panel along the right edge
	 */
	public void layoutSettingsPanel()
	{
		// Place the panel along the right-hand side of the canvas
		final int width = 250;
		final int margin = 6;
		// Example: an 800 by 500 canvas gives x = 800 - 250 - 6 = 544, y = 6 and height 488.
		int x = canvas.getWidth() - width - margin;
		int y = 0 + margin;
		int height = canvas.getHeight() - 2 * margin;
		settingsPanel.setBounds(x, y, width, height);
	}

	/**
	 * Replaces the waveform with a freshly initialised one
	 */
	public void resetData()
	{
		// The new waveform has count 0, so indexForPosition returns -1 until points are filled in.
		waveform = new Waveform(this);
	}

	public ServerLinkThread getWorker()
	{
		// Returns null when no worker has been started or after a listener has cleared it.
		return worker;
	}
}
