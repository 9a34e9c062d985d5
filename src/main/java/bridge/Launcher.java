package bridge;

import java.util.Locale;
import java.util.ResourceBundle;

// class to create and start application
final class Launcher implements Runnable
{
   	// runs when this class called
	@Override 
	public void run()
	{
		// The bundle must be loaded before MainFrame, because panels read Main.messages while they
		// are being built.
		Main.messages = ResourceBundle.getBundle("bridge.Res",
										Locale.getDefault());
		new MainFrame();
	}
}
