package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Implements action for the Connect button of the connection dialog
class DialogConnectListener extends MouseAdapter
{
	final MainFrame mainFrame;
	final ConnectionDialog dialog;

	// constructor
	DialogConnectListener(ConnectionDialog f, MainFrame mf)
	{
		super();

		dialog = f;
		mainFrame = mf;
	}
	

	// Connect button mouse-released action handler
	@Override
	public void mouseReleased(MouseEvent mouseEvent)
	{
		// This runs on any mouse button's release, including releases that end outside the button.
		dialog.accept();
	}
}
