/*
 * Builds a modal dialog where the user enters the device address and port, prefilled from the main
 * frame's hostText and portText. Its Connect, Cancel and Default buttons are wired to listener
 * objects that call back into it. accept copies the fields into mainFrame.host and mainFrame.port
 * and asks the main frame to connect. It then starts the worker and updates the controls of
 * whichever screen is visible, the bridge screen or the MTDR view. The dialog hides after a
 * connection attempt whether it succeeded or failed, but stays open when the port text is not a
 * number.
 */
package bridge;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Class for connection dialog
public class ConnectionDialog extends JDialog
{
	JLabel
		ipLabel = new JLabel(Main.messages.getString("Device IP-address:")),
		portLabel = new JLabel(Main.messages.getString("Port:"));

	JTextField
		ipField = new JTextField();
		
	JTextField
		portField = new JTextField();

	JPanel
		mainPanel = new JPanel();
	
	JPanel
		fieldsPanel = new JPanel();
	GridLayout
		fieldsLayout = new GridLayout(2, 2);
	
	JPanel
		buttonPanel = new JPanel();
	GridLayout
		buttonLayout = new GridLayout(1,3);
	
	JButton
		connectButton = new JButton(Main.messages.getString("Connect")),
		cancelButton = new JButton(Main.messages.getString("Cancel")),
		defaultButton = new JButton(Main.messages.getString("Default"));

	final MainFrame mainFrame;
		
	// constructor
	ConnectionDialog(MainFrame mf, JFrame frame)
	{
		super(frame);

		mainFrame = mf;
		
		setTitle(Main.messages.getString("TCP/IP Parameters"));

		setMinimumSize(new Dimension(380, 100));
		setSize(new Dimension(380, 100));
		
		// Being modal, setVisible(true) blocks the caller until one of the button handlers hides
		// the dialog again.
		setModal(true);
		
		
		ipField.setText(mainFrame.hostText);
		portField.setText(mainFrame.portText);
		
		add(mainPanel);
		
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		fieldsLayout.setHgap(5);
		fieldsLayout.setVgap(5);
		fieldsPanel.setLayout(fieldsLayout);
		fieldsPanel.add(ipLabel);
		fieldsPanel.add(ipField);
		fieldsPanel.add(portLabel);
		fieldsPanel.add(portField);
		
		buttonLayout.setHgap(5);
		buttonLayout.setVgap(5);
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.add(connectButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(defaultButton);
		
		mainPanel.add(fieldsPanel);
		mainPanel.add(buttonPanel);
		
		setResizable(false);
		
		// The window close box does nothing, so the dialog is left through Connect or Cancel,
		// which keep the screen's connect controls in step with the outcome.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// The handlers act on mouse release, so pressing these buttons from the keyboard does not
		// trigger them.
		connectButton.addMouseListener(new DialogConnectListener(this, mainFrame));
		cancelButton.addMouseListener(new CancelListener(this, mainFrame));
		defaultButton.addMouseListener(new DefaultListener(this, mainFrame));
	}
	
	
	// Try to connect to the device
	public void accept()
	{
		
		// The host is stored before the port is checked, so a rejected port still leaves the new
		// host text in mainFrame.host.
		mainFrame.host = ipField.getText();
		// An empty or non-numeric port is refused with an error, and the dialog stays open.
		try
		{
			mainFrame.port = Integer.valueOf(portField.getText());
		}
		catch (NumberFormatException e)
		{
			mainFrame.showError(Main.messages.getString("Wrong parameter."),
						Main.messages.getString("Connection error."));
			return;
		}
		
		System.out.println(mainFrame.host + "   " + mainFrame.port);
		
		// When connect returns false, the else branch clears the connected state of whichever
		// screen is visible.
		if (mainFrame.connect())
		{
			// The bridge screen is checked before the MTDR screen. If neither is visible, nothing is
			// notified and the dialog still hides.
			if (mainFrame.contentPane.isVisible())
			{
				mainFrame.startWorker();
				
				mainFrame.headerPanel.setConnected(true);
				mainFrame.headerPanel.setControlsEnabled(true);
				mainFrame.voltageMode.reset();

			}
			else
			if (mainFrame.mtdrView.isVisible())
			{
				mainFrame.mtdrView.startWorker();
				mainFrame.mtdrView.controlPanel.setControlsEnabled(true);
			}
		}
		else
		{
			if (mainFrame.contentPane.isVisible())
			{
				mainFrame.headerPanel.setConnected(false);
			}
			else
			if (mainFrame.mtdrView.isVisible())
			{
				mainFrame.mtdrView.controlPanel.setConnectSelected(false);
			}
		}
		
		setVisible(false);
	}
}
