package bridge;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program the way a user does: the frame built by Launcher, clicks as mouse press and
 * release, and the device stand-in from stubs/ as a child process on a free port.
 */
final class Ui
{
	static Process device;
	static int port;

	static void startDevice() throws Exception
	{
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BridgeDevice.java", "0")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
		String line = out.readLine();
		port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
		Thread drain = new Thread(() -> {
			try
			{
				while (out.readLine() != null)
					;
			}
			catch (Exception e)
			{
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	static void stopDevice()
	{
		device.destroy();
	}

	static <T> T onEdt(Callable<T> task) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(task.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	static void run(Runnable task) throws Exception
	{
		SwingUtilities.invokeAndWait(task);
	}

	// the main frame, built on the event thread as Main starts it
	static MainFrame launch() throws Exception
	{
		// MouseEvent is set up here, before a window shows: set up on the event thread by the
		// first click, it waits for the toolkit's lock while the toolkit thread, holding that lock,
		// waits for MouseEvent to make the event of the pointer entering the window
		Class.forName(MouseEvent.class.getName());
		SwingUtilities.invokeAndWait(new Launcher());
		return onEdt(() -> {
			MainFrame last = null;
			for (Frame frame : Frame.getFrames())
				if (frame instanceof MainFrame && frame.isDisplayable())
					last = (MainFrame) frame;
			return last;
		});
	}

	// press and release of the left button in the middle of the component; a modal dialog it
	// opens keeps running while this returns
	static void click(Component c) throws Exception
	{
		click(c, c.getWidth() / 2);
	}

	static void click(Component c, int x) throws Exception
	{
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK,
					x, c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0,
					x, c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
		});
		run(() -> {
		});
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(() -> condition.getAsBoolean()))
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	// the visible window of the given class, once it shows
	static <T extends Window> T window(Class<T> type) throws Exception
	{
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && (type != JDialog.class || option(w) != null))
					found.set(type.cast(w));
			return found.get() != null;
		});
		return found.get();
	}

	static JOptionPane option(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JOptionPane)
				return (JOptionPane) child;
			if (child instanceof Container && option((Container) child) != null)
				return option((Container) child);
		}
		return null;
	}

	// waits for a message dialog, closes it and returns its title and message
	static String closeMessage() throws Exception
	{
		JDialog dialog = window(JDialog.class);
		return onEdt(() -> {
			String text = dialog.getTitle() + ": " + option(dialog).getMessage();
			dialog.setVisible(false);
			dialog.dispose();
			return text;
		});
	}

	// picks the file in the open or save dialog, once it shows, and approves it
	static void chooseFile(File file) throws Exception
	{
		AtomicReference<JFileChooser> found = new AtomicReference<JFileChooser>();
		waitFor("a file chooser", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
					found.set((JFileChooser) ((JDialog) w).getContentPane().getComponent(0));
			return found.get() != null;
		});
		run(() -> {
			found.get().setSelectedFile(file);
			found.get().approveSelection();
		});
	}

	// the button of this text somewhere inside the container
	static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	// Connect toggle, then the dialog's Connect with the stand-in's port
	static void connect(MainFrame frame, AbstractButton connectButton) throws Exception
	{
		click(connectButton);
		ConnectionDialog dialog = window(ConnectionDialog.class);
		run(() -> dialog.portField.setText(String.valueOf(port)));
		click(dialog.connectButton);
	}

	static MainFrame launchConnected() throws Exception
	{
		MainFrame frame = launch();
		connect(frame, frame.headerPanel.connectButton);
		waitFor("a voltage reading", () -> frame.phaseIndicator.labels[1].getText().startsWith("~"));
		return frame;
	}

	// ends both dialogues with the device, closes the link and the frame
	static void close(MainFrame frame) throws Exception
	{
		if (frame == null)
			return;
		run(() -> {
			frame.workerRunning = false;
			if (frame.mtdrView.getWorker() != null)
				frame.mtdrView.getWorker().requestStop();
			if (frame.socket != null)
				frame.disconnect();
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	static boolean filled(MainFrame frame, int row, int col)
	{
		return !frame.tablePanel.table.getValueAt(row, col).toString().trim().isEmpty();
	}

	static double number(String text)
	{
		return Double.parseDouble(text.replaceAll("[^0-9.+-]", ""));
	}
}
