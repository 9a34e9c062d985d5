package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Implements action for the Cancel button of the connection dialog
class CancelListener extends MouseAdapter
{
	final MainFrame mainFrame;
	final ConnectionDialog dialog;

	// constructor
	CancelListener(ConnectionDialog f, MainFrame mf)
	{
		super();

		dialog = f;
		mainFrame = mf;
	}
	

	// Cancel button mouse-released action handler
	@Override
	public void mouseReleased(MouseEvent mouseEvent)
	{
		// This sends the visible view the same abort notice a failed connect gives in accept,
		// before the dialog hides.
		if (dialog.mainFrame.contentPane.isVisible())
		{
			dialog.mainFrame.headerPanel.setConnected(false);
		}
		else
		if (dialog.mainFrame.mtdrView.isVisible())
		{
			dialog.mainFrame.mtdrView.controlPanel.setConnectSelected(false);
		}

		// Hiding the modal dialog returns control to the code that showed it.
		dialog.setVisible(false);
	}
}
