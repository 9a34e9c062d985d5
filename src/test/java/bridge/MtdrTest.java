/*
 * Tests the MTDR screen (MainView) against the BridgeDevice process. toMtdr, or save which calls
 * it, must run first: it connects, switches screens and waits until the settings and a waveform
 * are in. From there the tests drive settings, markers, scrolling and the Connect toggle. They
 * save and open .tdr files, including hand-edited ones, and cover a device that drops the link,
 * the return to the bridge screen and a denied command.
 */
package bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bridge.tdr.ByteWriter;
import bridge.tdr.TdrFileConverter;
import bridge.view.MainView;

// The MTDR screen's jobs against the device stand-in
class MtdrTest extends DeviceTest
{
	/**
	 * Set by toMtdr, so each test must call it, directly or through save, before touching the
	 * view.
	 */
	MainView view;

	// connected, on the MTDR screen, with the settings read and a waveform drawn
	void toMtdr() throws Exception
	{
		frame = Ui.launchConnected();
		view = frame.mtdrView;
		Ui.click(frame.headerPanel.mtdrButton);
		// Seven items is the length of BridgeDevice's RANGE list, and non-null samples mean at
		// least one waveform arrived.
		Ui.waitFor("the settings and a waveform", () -> view.settingsPanel.comboBoxes[0].getItemCount() == 7
				&& view.canvas.getSamples() != null);
	}

	/**
	 * Finds the combo whose name is the device command; it returns null when none matches, so a
	 * misspelt command fails with a NullPointerException in the caller.
	 */
	JComboBox setting(String command)
	{
		for (JComboBox box : view.settingsPanel.comboBoxes)
			if (box.getName().equals(command))
				return box;
		return null;
	}

	@Test
	void mtdrButtonShowsTheTraceOfTheCable() throws Exception
	{
		toMtdr();

		// While MTDR shows, the bridge panel is hidden and its worker is not running.
		assertFalse(frame.contentPane.isVisible());
		assertTrue(view.isShowing());
		assertFalse(frame.worker != null && frame.worker.isAlive());
		assertEquals("1000", setting("SET-TDR-RANGE").getSelectedItem());
		assertEquals(1000, view.numberOfSamples);
		// 1000 m over 1000 samples at velocity factor 1.5, read with 1.52
		assertEquals(1000 * 1.5 / 1000 / 1.52, view.scale, 0.001);
		// the far end of the 600 m pair reflects at sample 600 / scale
		short[] samples = view.canvas.getSamples();
		// The search starts at 100 to skip the launch pulse at sample 0 and its exponential tail.
		int peak = 100;
		for (int i = 100; i < samples.length; i++)
			if (samples[i] > samples[peak])
				peak = i;
		// With scale about 0.987, the reflection sits near sample 608; the delta of 3 allows for
		// noise.
		assertEquals(600 / view.scale, peak, 3);
	}

	@Test
	void parameterToggleShowsAndHidesTheSettings() throws Exception
	{
		toMtdr();
		Ui.click(Ui.button(view.controlPanel, "Parameter"));
		assertTrue(view.overlay.isVisible());
		Ui.click(Ui.button(view.controlPanel, "Parameter"));
		assertFalse(view.overlay.isVisible());
	}

	@Test
	void settingChangesAreSentAndWhatDependsOnThemIsReadAgain() throws Exception
	{
		toMtdr();

		Ui.run(() -> setting("SET-TDR-STRETCHING").setSelectedItem("2"));
		Ui.waitFor("the stretched scroll range", () -> view.scrollBar.getMaximum() == 1000);
		// 1000 * 1.5 / (1000 * 2 * 1.52) is about 0.493 metres per sample.
		Ui.waitFor("the point weight for stretching 2", () -> Math.abs(view.scale - 1.5 / 2 / 1.52) < 0.001);
		assertArrayEquals(new int[] {0, 1000}, view.markers);

		// The default locale may format this as "1,000"; BridgeDevice turns the comma into a dot,
		// giving 1000 * 1.5 / (2000 * 1.0) = 0.75.
		Ui.run(() -> setting("GET-TDR-POINT-WEIGHT").setSelectedItem(String.format("%.3f", 1.0)));
		Ui.waitFor("the point weight for factor 1.0", () -> Math.abs(view.scale - 1.5 / 2) < 0.001);

		Ui.run(() -> setting("SET-TDR-RANGE").setSelectedItem("250"));
		// A range of 500 or less switches the pulse list to the four values 5, 10, 20 and 50.
		Ui.waitFor("the pulse list of range 250", () -> setting("SET-TDR-PULSE").getItemCount() == 4);
	}

	@Test
	void markersMoveByClickAndDragAndTheScrollBarPicksThePart() throws Exception
	{
		toMtdr();
		int width = view.canvas.getWidth();

		// a click moves the nearest marker there
		Ui.click(view.canvas, width * 4 / 10);
		// A click at 4/10 of the width maps to sample 400 of the 1000 shown.
		assertEquals(400, view.markers[1], 2);

		// a drag moves the marker grabbed
		Ui.run(() -> {
			// The move at x = 2 puts the pointer on marker 0, and the drag to a tenth of the width
			// takes it to sample 100.
			view.canvas.dispatchEvent(new MouseEvent(view.canvas, MouseEvent.MOUSE_MOVED, 0, 0, 2, 10, 0, false));
			view.canvas.dispatchEvent(new MouseEvent(view.canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, width / 10, 10, 0, false));
		});
		assertEquals(100, view.markers[0], 2);

		// from sample 500 on, the end of the cable shows 500 samples earlier
		Ui.run(() -> setting("SET-TDR-STRETCHING").setSelectedItem("2"));
		Ui.waitFor("the stretched scroll range", () -> view.scrollBar.getMaximum() == 1000);
		Ui.run(() -> view.scrollBar.setValue(500));
		Thread.sleep(500);
		Ui.waitFor("the part from 500 on", () -> {
			short[] samples = view.canvas.getSamples();
			// With stretching 2 the far end lies near sample 1216, that is at index 716 once the
			// window starts at 500, while the launch pulse at 0 is out of view.
			return samples[1216 - 500] > 50 && samples[0] < 50;
		});
	}

	@Test
	void connectOnTheMtdrScreenStopsAndStartsTheDialogue() throws Exception
	{
		toMtdr();
		AbstractButton connect = Ui.button(view.controlPanel, "Connect");
		assertTrue(connect.isSelected());

		// A second click on the selected toggle disconnects: the worker is dropped, the socket
		// closed and Bridge disabled.
		Ui.click(connect);
		assertNull(view.getWorker());
		assertTrue(frame.socket.isClosed());
		assertFalse(Ui.button(view.controlPanel, "Bridge").isEnabled());

		// Clearing the title makes the wait pass only once the new dialogue has read the protocol
		// revision, which BridgeDevice reports as "1.0".
		view.titleText = null;
		Ui.connect(frame, connect);
		Ui.waitFor("the dialogue again", () -> "1.0".equals(view.titleText));
		assertTrue(Ui.button(view.controlPanel, "Bridge").isEnabled());
	}

	@Test
	void savedFileOpensWithTheSameSamplesSettingsAndMarkers(@TempDir Path dir) throws Exception
	{
		toMtdr();
		Ui.run(() -> setting("SET-TDR-PULSE").setSelectedItem("50"));
		Ui.click(view.canvas, view.canvas.getWidth() * 3 / 10);
		// Disconnecting first keeps new waveforms from replacing the samples between the copy
		// below and the save.
		Ui.click(Ui.button(view.controlPanel, "Connect"));
		short[] saved = view.canvas.getSamples().clone();
		int[] markers = view.markers.clone();
		String amplification = setting("SET-TDR-AMPLIFICATION").getSelectedItem().toString();
		String pulseAmplitude = setting("SET-TDR-PULSE-AMPLITUDE").getSelectedItem().toString();

		Ui.click(Ui.button(view.controlPanel, "Save"));
		Ui.chooseFile(dir.resolve("trace").toFile());
		// The chooser is given "trace" and the file appears with ".tdr" appended.
		Ui.waitFor("the file", () -> Files.exists(dir.resolve("trace.tdr")));
		assertArrayEquals(markers, view.markers);
		// the file ends with its checksum block
		byte[] bytes = Files.readAllBytes(dir.resolve("trace.tdr"));
		assertEquals("Cksum", new String(bytes, bytes.length - 8, 5));

		Ui.run(() -> {
			// Clearing the samples and changing the pulse shows that the values checked after
			// opening came from the file.
			view.canvas.setSamples(new short[0]);
			setting("SET-TDR-PULSE").setSelectedItem("20");
		});
		Ui.click(Ui.button(view.controlPanel, "Open"));
		Ui.chooseFile(dir.resolve("trace.tdr").toFile());

		Ui.waitFor("the opened waveform", () -> view.canvas.getSamples().length == saved.length);
		assertArrayEquals(saved, view.canvas.getSamples());
		assertEquals("1000", setting("SET-TDR-RANGE").getSelectedItem());
		assertEquals("50", setting("SET-TDR-PULSE").getSelectedItem());
		assertEquals("4", setting("SET-TDR-AVERAGING").getSelectedItem());
		assertEquals("1.52", setting("GET-TDR-POINT-WEIGHT").getSelectedItem());
		assertEquals(Double.parseDouble(amplification), Double.parseDouble(setting("SET-TDR-AMPLIFICATION").getSelectedItem().toString()));
		assertEquals(Double.parseDouble(pulseAmplitude), Double.parseDouble(setting("SET-TDR-PULSE-AMPLITUDE").getSelectedItem().toString()));
		// the opened file saves again
		Ui.click(Ui.button(view.controlPanel, "Save"));
		Ui.chooseFile(dir.resolve("again").toFile());
		Ui.waitFor("the file saved again", () -> Files.exists(dir.resolve("again.tdr")));
		// Parses the first file directly, on the event thread, to read the cursors and date stored
		// in it.
		TdrFileConverter file = new TdrFileConverter(view);
		Ui.run(() -> file.convertToData(dir.resolve("trace.tdr").toString()));
		assertEquals(markers[0], file.getData().firstCursor);
		assertEquals(markers[1], file.getData().secondCursor);
		// the day it was saved
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), file.getData().year);
		// Calendar months start at 0, the stored month at 1.
		assertEquals(today.get(Calendar.MONTH) + 1, file.getData().month);
	}

	// the file saved on the MTDR screen, disconnected, and the samples it opens with
	byte[] save(Path file) throws Exception
	{
		toMtdr();
		Ui.click(Ui.button(view.controlPanel, "Connect"));
		Ui.click(Ui.button(view.controlPanel, "Save"));
		Ui.chooseFile(file.toFile());
		// The chooser appends ".tdr" to the name it is given.
		Path saved = file.resolveSibling(file.getFileName() + ".tdr");
		Ui.waitFor("the file", () -> Files.exists(saved));
		return Files.readAllBytes(saved);
	}

	void open(Path file) throws Exception
	{
		Ui.click(Ui.button(view.controlPanel, "Open"));
		Ui.chooseFile(file.toFile());
	}

	@Test
	void openRefusesAFileThatIsNoTrace(@TempDir Path dir) throws Exception
	{
		save(dir.resolve("trace"));
		short[] shown = view.canvas.getSamples();

		Files.write(dir.resolve("junk.tdr"), "no trace in this file".getBytes());
		open(dir.resolve("junk.tdr"));
		assertEquals("Open File: error tdr file " + dir.resolve("junk.tdr"), Ui.closeMessage());
		// A refused file leaves the waveform already on screen untouched.
		assertArrayEquals(shown, view.canvas.getSamples());
	}

	@Test
	void samplesStoredInTwoRunsOpenAsInOne(@TempDir Path dir) throws Exception
	{
		byte[] bytes = save(dir.resolve("trace"));
		short[] saved = view.canvas.getSamples();

		// DataPts: tag, point count, run count, then each run: its point count, its factor and
		// its points; the first run of 1000 is split after 600 points
		int runs = new String(bytes, "ISO-8859-1").lastIndexOf("DataPts") + 12;
		// Six bytes longer for the second run's point count and factor; 600 points take 2400
		// bytes, and after them the rest of the file is copied unchanged.
		ByteBuffer split = ByteBuffer.allocate(bytes.length + 6).order(ByteOrder.LITTLE_ENDIAN);
		split.put(bytes, 0, runs).putShort((short) 2).putInt(600).putShort((short) 1000);
		split.put(bytes, runs + 8, 2400).putInt(400).putShort((short) 1000);
		split.put(bytes, runs + 2408, bytes.length - runs - 2408);
		ByteWriter crc = new ByteWriter();
		crc.checkCrc(split.array(), false);
		// The CRC is recomputed over the edited bytes and written into the last two.
		split.putShort(bytes.length + 4, (short) crc.getCrc());
		Files.write(dir.resolve("two.tdr"), split.array());

		Ui.run(() -> view.canvas.setSamples(new short[0]));
		open(dir.resolve("two.tdr"));
		Ui.waitFor("the opened waveform", () -> view.canvas.getSamples().length == saved.length);
		assertArrayEquals(saved, view.canvas.getSamples());
	}

	@Test
	void deviceThatClosesTheLinkShowsTheScreenDisconnected() throws Exception
	{
		toMtdr();
		// Killing the process drops the link; the finally block starts a new one, on a new port,
		// for later tests.
		Ui.stopDevice();
		try
		{
			assertEquals("Timeout error.: Responce timeout. Check the device connection.", Ui.closeMessage());
			assertFalse(Ui.button(view.controlPanel, "Connect").isSelected());
			assertFalse(Ui.button(view.controlPanel, "Bridge").isEnabled());
			// Joining gives the worker time to end before its state is checked.
			view.getWorker().join(5000);
			assertFalse(view.getWorker().isAlive());
		}
		finally
		{
			Ui.startDevice();
		}
	}

	@Test
	void bridgeButtonReturnsToVoltageReadings() throws Exception
	{
		toMtdr();
		// Cleared so that the wait passes only on a reading taken after the return; voltage
		// replies start with "~".
		Ui.run(() -> frame.phaseIndicator.labels[1].setText(""));

		Ui.click(Ui.button(view.controlPanel, "Bridge"));

		assertTrue(frame.contentPane.isVisible());
		assertFalse(view.isVisible());
		assertNull(view.getWorker());
		assertTrue(frame.headerPanel.voltageButton.isSelected());
		Ui.waitFor("a voltage reading", () -> frame.phaseIndicator.labels[1].getText().startsWith("~"));
	}

	@Test
	void deniedCommandShowsTheCommand() throws Exception
	{
		toMtdr();
		// BridgeDevice looks up the list "NOTHING", finds none and answers DENIED with ER_ICMD.
		view.getWorker().queueCommand("GET-TDR-NOTHING", "");

		String message = Ui.closeMessage();
		assertTrue(message.startsWith("processResponse: command:\"GET-TDR-NOTHING:"), message);
		assertTrue(message.contains("DENIED"), message);
	}
}
