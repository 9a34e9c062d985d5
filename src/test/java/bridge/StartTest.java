/*
 * Launches the frame without a device and checks the bridge screen it opens with and its Russian
 * labels. The frame is closed after each test.
 */
package bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test fails after 60 seconds instead of hanging on the event thread.
 */
@Timeout(60)
class StartTest
{
	/**
	 * Null when launch failed; Ui.close returns early then.
	 */
	MainFrame frame;

	@AfterEach
	void close() throws Exception
	{
		Ui.close(frame);
	}

	@Test
	void opensTheBridgeScreen() throws Exception
	{
		frame = Ui.launch();

		assertEquals("Bridge Remote Control", frame.getTitle());
		assertTrue(frame.contentPane.isShowing());
		assertTrue(frame.phaseIndicator.isShowing() && frame.valuePanel.isShowing() && frame.progressBar.isShowing());
		assertFalse(frame.mtdrView.isVisible());
		assertEquals(9, frame.tablePanel.table.getRowCount());
		assertEquals("Loop resistance (Ohm) AB", frame.tablePanel.table.getValueAt(3, 0));
		assertTrue(frame.headerPanel.connectButton.isEnabled());
		// Voltage stays disabled until a device is connected.
		assertFalse(frame.headerPanel.voltageButton.isEnabled());
	}

	@Test
	void showsRussianLabelsForTheRussianLocale() throws Exception
	{
		Locale locale = Locale.getDefault();
		// Labels are read when the frame is built, so the locale must be set before launch. The
		// finally block restores it even if launch throws, and the checks below still see the
		// Russian text.
		Locale.setDefault(new Locale("ru", "RU"));
		try
		{
			frame = Ui.launch();
		}
		finally
		{
			Locale.setDefault(locale);
		}

		assertEquals("Соединить", frame.headerPanel.connectButton.getText());
		assertEquals("Сопротивление Шлейфа (Ом) AB", frame.tablePanel.table.getValueAt(3, 0));
	}
}
