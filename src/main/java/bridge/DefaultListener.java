package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Implements action for the Default button of the connection dialog
class DefaultListener extends MouseAdapter
{
	final MainFrame mainFrame;
	final ConnectionDialog dialog;

	// constructor
	DefaultListener(ConnectionDialog f, MainFrame mf)
	{
		super();

		dialog = f;
		mainFrame = mf;
	}
	

	// Default button mouse-released action handler: restores default address and port
	@Override
	public void mouseReleased(MouseEvent mouseEvent)
	{
		// This puts back the values the dialog opened with. The dialog stays open and no
		// connection is attempted.
		dialog.ipField.setText(dialog.mainFrame.hostText);
		dialog.portField.setText(dialog.mainFrame.portText);
	}
}
