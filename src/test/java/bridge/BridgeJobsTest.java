/*
 * Drives the bridge screen through the Ui helpers against the simulated device that DeviceTest
 * starts once for the class. Each test stores its window in frame so DeviceTest's after-each hook
 * closes it. A test launches the window unconnected or connected, clicks controls, waits on a
 * condition, and then checks labels, table cells or the text Ui.closeMessage returns. Some tests
 * point Ui.port at a ServerSocket of their own through connectTo. One test stops the shared device
 * and restarts it in a finally block so later tests still find it.
 */
package bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

// The bridge screen's jobs against the device stand-in
class BridgeJobsTest extends DeviceTest
{
	@Test
	void connectEnablesTheModesAndStartsVoltageReadings() throws Exception
	{
		frame = Ui.launchConnected();

		assertTrue(frame.headerPanel.voltageButton.isEnabled() && frame.headerPanel.mtdrButton.isEnabled());
		assertTrue(frame.headerPanel.connectButton.isSelected());
		// BC of the simulated pair carries about 11.8 V ac
		String[] reading = frame.phaseIndicator.labels[1].getText().split("\\s+");
		// The first whitespace-separated token must lie within 1.5 of 11.8, so any reading from
		// 10.3 to 13.3 passes.
		assertEquals(11.8, Ui.number(reading[0]), 1.5);
	}

	@Test
	void connectionDialogDefaultCancelAndErrors() throws Exception
	{
		// The window starts unconnected so that the click opens the connection dialog instead of
		// disconnecting.
		frame = Ui.launch();
		Ui.click(frame.headerPanel.connectButton);
		ConnectionDialog dialog = Ui.window(ConnectionDialog.class);
		assertEquals(frame.hostText, dialog.ipField.getText());
		assertEquals(frame.portText, dialog.portField.getText());

		// Default puts the defaults back
		Ui.run(() -> dialog.portField.setText("1"));
		Ui.click(dialog.defaultButton);
		assertEquals(frame.portText, dialog.portField.getText());

		// a port that is no number is refused and leaves the dialog open
		Ui.run(() -> dialog.portField.setText("port"));
		Ui.click(dialog.connectButton);
		assertEquals("Connection error.: Wrong parameter.", Ui.closeMessage());
		assertTrue(dialog.isShowing());

		// a port where nothing listens ends in the connection error
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Ui.run(() -> dialog.portField.setText(String.valueOf(closed.getLocalPort())));
		Ui.click(dialog.connectButton);
		assertEquals("Connection error.: Connection doesn't established.", Ui.closeMessage());
		Ui.waitFor("the dialog to close", () -> !dialog.isShowing());
		assertFalse(frame.headerPanel.connectButton.isSelected());

		// Cancel closes the dialog and the toggle shows unselected
		Ui.click(frame.headerPanel.connectButton);
		ConnectionDialog second = Ui.window(ConnectionDialog.class);
		Ui.click(second.cancelButton);
		Ui.waitFor("the dialog to close", () -> !second.isShowing());
		assertFalse(frame.headerPanel.connectButton.isSelected());
		assertFalse(frame.headerPanel.voltageButton.isEnabled());
	}

	@Test
	void disconnectStopsTheWorkerAndDisablesTheModes() throws Exception
	{
		frame = Ui.launchConnected();
		// The worker is kept before the click so the join below waits on the thread that was
		// actually running.
		DeviceReader worker = frame.worker;

		Ui.click(frame.headerPanel.connectButton);

		// The 5 s bound lets the test fail on isAlive rather than hang.
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertTrue(frame.socket.isClosed());
		assertFalse(frame.headerPanel.voltageButton.isEnabled());
	}

	@Test
	void averageGivesTheMeanOfABatchOfVoltageReadings() throws Exception
	{
		frame = Ui.launchConnected();
		// 2^1 readings a batch
		Ui.run(() -> frame.controlPanel.averageCombo.setSelectedIndex(1));
		assertEquals(2, frame.progressBar.getMaximum());

		Ui.click(Ui.button(frame.controlPanel, "average"));

		Ui.waitFor("the averaged pair", () -> frame.voltageMode.leftResult == 0.0 && !frame.collecting);
		assertEquals(11.8, Ui.number(frame.valuePanel.valueLabel.getText()), 1.5);
		assertTrue(frame.valuePanel.unitLabel.getText().startsWith("+"));
		// The unit label carries the signed dc part, such as "+0.8", which Ui.number reads as 0.8
		// within 0.3.
		assertEquals(0.8, Ui.number(frame.valuePanel.unitLabel.getText()), 0.3, "dc of BC");
		assertEquals(0, frame.progressBar.getValue());
	}

	// readings handed on by the worker as the device would send them
	@Test
	void voltageBatchAveragesBothPartsOfOnlyItsOwnReadings() throws Exception
	{
		// Setup leaves manual mode off, asks for a batch of 2, and feeds one reading "~50.0/+9.0"
		// before average is pressed.
		frame = Ui.launch();
		Ui.run(() -> {
			frame.voltageMode.reset();
			frame.controlPanel.setManualMode(false);
			frame.controlPanel.selectAverageCount(1);
			frame.rawReading = "~50.0/+9.0";
			frame.dispatchReading();
		});
		// average restarts the batch: the reading before it is left out of both sums
		Ui.click(Ui.button(frame.controlPanel, "average"));
		Ui.run(() -> {
			frame.rawReading = "~10.0/+1.0";
			frame.dispatchReading();
			frame.rawReading = "~12.0/-2.0";
			frame.dispatchReading();
		});

		// Only the two later readings count: (10.0 + 12.0) / 2 = 11.0. Had the 50.0 reading been
		// kept, the mean would be (50 + 10 + 12) / 3 = 24.
		assertEquals("~11.0", frame.valuePanel.valueLabel.getText());
		// The dc mean is (1.0 − 2.0) / 2 = −0.5, and the "+" prefix is written even for a negative
		// value.
		assertEquals("+-0.5", frame.valuePanel.unitLabel.getText());
	}

	/**
	 * This helper is shared by the loop and leakage tests: it selects loop mode, starts one batch
	 * and waits until row 3, column 3 of the table holds a value.
	 */
	void measureLoop() throws Exception
	{
		Ui.click(frame.headerPanel.loopButton);
		Ui.click(Ui.button(frame.controlPanel, "average"));
		Ui.waitFor("the loop resistance", () -> Ui.filled(frame, 3, 3));
	}

	@Test
	void loopResistanceGoesToItsRowAndIsKeptForLeakage() throws Exception
	{
		frame = Ui.launchConnected();
		measureLoop();

		assertEquals(512.3, Ui.number((String) frame.tablePanel.table.getValueAt(3, 3)), 2);
		assertEquals("Ohm", frame.valuePanel.unitLabel.getText());
		// The value is also kept on the frame, which the leakage measurement needs.
		assertEquals(512.3, frame.loopResistance, 2);
	}

	@Test
	void autoModeCollectsBatchAfterBatch() throws Exception
	{
		frame = Ui.launchConnected();
		Ui.click(frame.headerPanel.loopButton);
		// Index 0 of the mode combo lets batches start without any click on average.
		Ui.run(() -> frame.controlPanel.modeCombo.setSelectedIndex(0));

		Ui.waitFor("a batch without pressing average", () -> Ui.filled(frame, 3, 3));
	}

	@Test
	void leakageNeedsTheLoopResistanceFirst() throws Exception
	{
		frame = Ui.launchConnected();
		Ui.click(frame.headerPanel.leakageButton);

		assertEquals("RLoop doesn't measured!: RLoop doesn't measured!\nPlease, measure RLoop first.", Ui.closeMessage());
		Ui.waitFor("voltage selected again", () -> frame.headerPanel.voltageButton.isSelected());
		// The mode index is also reset, not just the selected button.
		assertEquals(frame.voltageModeIndex, frame.currentMode);
	}

	@Test
	void leakageGivesThePercentageAndTheDistance() throws Exception
	{
		frame = Ui.launchConnected();
		measureLoop();

		Ui.click(frame.headerPanel.leakageButton);
		Ui.click(Ui.button(frame.controlPanel, "average"));

		// the leak lies at 230 m of the 600 m pair
		Ui.waitFor("the leakage", () -> Ui.filled(frame, 5, 2));
		// Row 5 holds the leakage: column 2 is the percentage, about 62.
		assertEquals(62, Ui.number((String) frame.tablePanel.table.getValueAt(5, 2)), 1);
		assertEquals("%", frame.valuePanel.unitLabel.getText());
		// The distance is 512.3 × 230 / 600 ≈ 196.4 within 2, which ties it to the loop resistance
		// measured first.
		assertEquals(512.3 * 230 / 600, Ui.number((String) frame.tablePanel.table.getValueAt(5, 3)), 2);
		// The cell is trimmed because an empty cell may hold spaces.
		assertEquals("", frame.tablePanel.table.getValueAt(4, 3).toString().trim());
	}

	@Test
	void deniedCommandShowsTheSystemError() throws Exception
	{
		frame = Ui.launchConnected();
		Ui.run(() -> {
			// Clearing the queue makes the unknown command the next one sent, so the device's
			// refusal appears as the system error.
			frame.commandQueue.clear();
			frame.commandQueue.offer("get-irk-nothing:ctag0:;");
		});

		assertEquals("System error.: Wrong command", Ui.closeMessage());
	}

	// a device on a free port that sends the reply to each command in the parts reply gives, and
	// the frame connected to it
	void connectTo(ServerSocket device, Function<String, String[]> reply) throws Exception
	{
		// The peer accepts a single client and answers each newline-ended command. It writes every
		// part with a 50 ms pause so the parts arrive as separate reads. Exceptions are swallowed
		// so the thread ends quietly once the link closes.
		Thread peer = new Thread(() -> {
			try (Socket client = device.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				String line;
				while ((line = in.readLine()) != null)
					for (String part : reply.apply(line))
					{
						client.getOutputStream().write(part.getBytes());
						Thread.sleep(50);
					}
			}
			catch (Exception e)
			{
			}
		});
		peer.start();
		// Ui.port is swapped only around launch and connect, so other launches keep using the
		// shared device.
		int port = Ui.port;
		Ui.port = device.getLocalPort();
		frame = Ui.launch();
		Ui.connect(frame, frame.headerPanel.connectButton);
		Ui.port = port;
	}

	@Test
	void silentDeviceEndsInTheTimeoutError() throws Exception
	{
		try (ServerSocket silent = new ServerSocket(0))
		{
			// No parts are returned, so the frame never gets an answer to its first command.
			connectTo(silent, line -> new String[0]);

			assertEquals("Timeout error.: Responce timeout. Check the device connection.", Ui.closeMessage());
			assertTrue(frame.socket.isClosed());
			assertFalse(frame.headerPanel.voltageButton.isEnabled());
			assertFalse(frame.headerPanel.connectButton.isSelected());
			frame.worker.join(5000);
			assertFalse(frame.worker.isAlive());
		}
	}

	@Test
	void replyThatComesInPartsIsReadWhole() throws Exception
	{
		try (ServerSocket device = new ServerSocket(0))
		{
			connectTo(device, line -> {
				// The reply echoes the second colon-separated field of the command; for
				// "get-irk-nothing:ctag0:;" that is "ctag0". It carries "~12.0/+1.0" only for
				// voltage commands and ends with ";".
				String text = "\r\n\n   COMPLETED\r\nM  " + line.split(":")[1] + "\r\n   0\r\n   "
						+ (line.startsWith("get-irk-voltage") ? "~12.0/+1.0" : "") + "\r\n;";
				// The first 20 characters are "\r\n", "\n", three spaces, "COMPLETED", "\r\n" and
				// "M  " (2 + 1 + 3 + 9 + 2 + 3). The cut therefore falls just before the echoed
				// tag.
				return new String[] {text.substring(0, 20), text.substring(20)};
			});

			// The reading can only reach the label if the two parts were joined into one reply.
			Ui.waitFor("a voltage reading", () -> frame.phaseIndicator.labels[1].getText().startsWith("~12.0"));
		}
	}

	@Test
	void deviceThatClosesTheLinkEndsInTheTimeoutError() throws Exception
	{
		frame = Ui.launchConnected();
		// The shared device goes away under a live connection, and the finally block restarts it
		// even if an assertion fails.
		Ui.stopDevice();
		try
		{
			assertEquals("Timeout error.: Responce timeout. Check the device connection.", Ui.closeMessage());
			frame.worker.join(5000);
			assertFalse(frame.worker.isAlive());
			assertFalse(frame.headerPanel.connectButton.isSelected());
		}
		finally
		{
			Ui.startDevice();
		}
	}

	@Test
	void clearInTheToolbarBlanksTheTable() throws Exception
	{
		frame = Ui.launchConnected();
		// The cell is filled directly, so the test needs no measurement.
		Ui.run(() -> frame.updateCell(3, 3, "512.3"));
		javax.swing.AbstractButton clear = Ui.button(frame.headerPanel, "Clear");
		// The Clear button must sit directly in the header toolbar, not in a nested panel.
		assertSame(frame.headerPanel, clear.getParent());

		Ui.click(clear);

		assertEquals("", frame.tablePanel.table.getValueAt(3, 3));
		// Clear blanks the values but keeps the row titles in column 0.
		assertEquals("Loop resistance (Ohm) AB", frame.tablePanel.table.getValueAt(3, 0));
	}
}
