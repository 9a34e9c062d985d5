/*
 * Entry point that hands start-up to a Launcher on the Swing event dispatch thread.
 */
package bridge;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class Main {

	public static ResourceBundle messages = null;

	/**
	 * Точка входа
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Launcher());
	}
}
