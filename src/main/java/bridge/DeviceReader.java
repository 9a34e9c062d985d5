/*
 * Runs a worker thread that sends queued text commands to the device over the main frame's socket
 * streams and reads back each response. While ready, sendNext sends the head of commandQueue
 * without removing it. readResponse then gathers chunks until a ";" arrives, and parseResponse
 * extracts the ctag tag, the error code and, on COMPLETED, the raw reading. The head is polled
 * only after a completed response that is neither a reading nor skipped, so reading commands are
 * sent again each cycle. A denied response clears the whole queue, and a read failure disconnects
 * and stops the loop through workerRunning.
 */
package bridge;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;

// Class of worker threads implements communication with device
public class DeviceReader extends Thread
{
	private MainFrame
		app; // parent application frame

	public byte[]
		data = null,
		buffer = null;

	public String
		response;
			
	/**
	 * Order matters: parseResponse turns the position of the matching code into the case of its
	 * switch, so reordering these entries changes which message is shown.
	 */
	private String[]
		errorcodes = {
				"ER_ICMD",
				"ER_ICTAG",
				"ER_NCMD",
				"ER_UNKN",
				"ER_BUSY",
				"ER_IPRM",
				"ER_NOINIT",
				"ER_BADCFG",
				"ER_MODCMD"			
	};
	
	private boolean
		responsePending,
		reading;

	/**
	 * Volatile, so a call to isReady from another thread sees the latest value written by the
	 * loop.
	 */
	private volatile boolean
		ready; // ready state flag for end-cycle condition

	// ready property getter
	public boolean isReady()
	{
		return ready;
	}
	

	// constructor
	DeviceReader (MainFrame mw)
	{
		app = mw;
		
		responsePending = false;
		
		ready = true;
		reading = true;

		// Any leftover commands are dropped, so the init command is always the first one sent on a
		// new connection. This runs on the starting thread, before it queues the mode's commands.
		app.commandQueue.clear();
		app.commandQueue.offer(app.irkInitCommand);
	}

	// worker threads procedures
	@Override
	public void run()
	{
		try
		{
			// Each read takes at most the socket's receive buffer size in bytes.
			buffer = new byte[app.socket.getReceiveBufferSize()];
		}

		catch (SocketException e)
		{
			
		} 

		app.dataIn = new DataInputStream(app.getSocketInput());
		app.dataOut = new DataOutputStream(app.getSocketOutput());

		// The loop ends only when workerRunning becomes false, either set from outside or cleared
		// by readResponse after a failed read.
		while (app.workerRunning)
		{
			if (null != app.dataIn)
			{
				if (ready)
				{
					sendNext();
				}

				if (responsePending)
				{
					readResponse();

					// dispatchReading runs only when readingReceived is set: on a ctag1 response, or
					// a completed one while skipNextReading is set.
					if (app.readingReceived)
					{
						app.dispatchReading();
					}

					ready = true;
				}
			}
		}
		System.out.println("This is the end of the thread");
	}


	// send next command from queue
	public void sendNext()
	{
		if (!app.commandQueue.isEmpty())
		{
			// A queued "null" string is not sent and sets no pending response.
			if(!"null".equals(app.commandQueue.peek()))
			{
				send(app.commandQueue.peek());
				responsePending = true;
			}

			// ready stays false while the sent command awaits its answer; run sets it back to true
			// after readResponse.
			ready = false;
		}
		else
		{
			ready = true;
		}
	}
	

	// read data from socket
	public void readResponse()
	{
		int
			chunkSize = 0;
		
		responsePending = false;
		reading = true;
		// data restarts empty for every response because chunks are appended to it.
		data = new byte[0];
		
		if (null != app.dataIn)
		{
			while (reading)
			{
				try
				{
					chunkSize = app.dataIn.read(buffer, 0, buffer.length);

					// -1 means the device closed the connection, which ends the reading as a
					// failed read does.
					if (0 > chunkSize)
					{
						throw new EOFException();
					}
				}
				
				catch (IOException e)
				{
					// On failure the connection is torn down and the controls disabled. The error
					// dialog appears only once, because workerRunning is cleared before showError
					// is called.
					reading = false;
					app.headerPanel.setControlsEnabled(false);
					app.disconnect();
					app.headerPanel.setConnected(false);
					
					if (app.workerRunning)
					{
						app.workerRunning = false;
						app.showError(Main.messages.getString(
														"Responce timeout. Check the device connection."), 
													Main.messages.getString(
														"Timeout error."));
					}
					
					System.out.println("Can't read data!");
				}

				// The chunks of one response are joined in data until its closing ";" has come.
				if(0 < chunkSize)
				{
				    // Example: with 10 bytes already in data and a 6-byte chunk, data grows to 16
				    // bytes and the chunk is copied into positions 10 to 15.
				    data = Arrays.copyOf(data, data.length + chunkSize);
				    System.arraycopy(buffer, 0, data, data.length - chunkSize, chunkSize);
				    chunkSize = 0;
				}

				if (
						new String(data).contains(";")
					)
				{
					response = new String(data);
					boolean completed = parseResponse(response);

					// lastTag was just set by parseResponse if the response carried a ctag.
					if ("ctag1".equals(app.lastTag))
					{
						app.readingReceived = true;
					}
					else
					{
						app.readingReceived = false;
					}

					if("ctag2".equals(app.lastTag))
					{
						// A ctag2 response releases keyLocked, which LeakageMeasurement.finish
						// checks before it produces a result.
						app.keyLocked = false;
					}

					if (completed)
					{
						if (app.skipNextReading)
						{
							app.readingReceived = true;
						}
						else
						if (!app.readingReceived)
						{
							app.commandQueue.poll();
						}
					}
					else
					{
						System.out.println("Command was NOT completed successfully.");
						// Clearing drops the failed command together with everything queued after
						// it.
						app.commandQueue.clear();
					}

					reading = false;

				}
			}
		}
	}


	// parse current string for command tag and status
	public boolean parseResponse(String response)
	{
		String
			tag;

		int
			tagStartPosition;
		
		int
			j;
		
		String
			errorCode = "";
			
		int
			errorNumber = 1000;
		
		boolean
			completed = false;
		
		tag = "ctag";

		if (response.contains(tag))
		{
			tagStartPosition = response.indexOf(tag);
			// The tag runs from "ctag" up to the first CRLF after it, so "ctag1\r\n..." gives
			// "ctag1".
			tag = response.substring(tagStartPosition, tagStartPosition +
									response.substring(tagStartPosition, response.length()).indexOf("\r\n"));
			app.lastTag = tag;

			// The error code starts 5 characters past the end of the tag and runs to the next
			// CRLF. On COMPLETED, the raw reading starts another 5 characters past the code and
			// ends before the first CRLF followed by ";".
			errorCode = response.substring(tagStartPosition + tag.length() + 5,
					                                      response.length());
			errorCode = errorCode.substring(0, errorCode.indexOf("\r\n"));

			// The status word is searched for only in the text before the tag.
			String t = response.substring(0, tagStartPosition);

			if (t.contains("COMPLETED"))
			{
				completed = true;
				app.rawReading =
						response.substring(tagStartPosition + tag.length() + 5 +
						errorCode.length() + 5,
						response.indexOf("\r\n;"));
			}
			else
			if (t.contains("DENIED") )
			{
				completed = false;

				String message = "";
				
				// If several codes match, the last one wins. errorNumber stays 1000 when none
				// matches, which selects the unspecified-error message.
				for (j = 0; j < errorcodes.length; j++)
				{
					if (errorcodes[j].equals(errorCode))
					{
					 errorNumber = j;					
					}
				}
				
				switch (errorNumber)
				{
					case 0:
						message = Main.messages.getString("Wrong command");
						break;
					case 1:
						message = Main.messages.getString("Wrong CTAG-word");
						break;
					case 2:
						message = Main.messages.getString("Command doesn't supported with current software vesion");
						break;
					case 3:
						message = Main.messages.getString("Unknown error. Please, apply to manufacturer.");
						break;
					case 4:
						message = Main.messages.getString("Server doesn't ready to handle (execute) the request.");
						break;
					case 5:
						message = Main.messages.getString("Wrong parameter.");
						break;
					case 6:
						message = Main.messages.getString("Device wasn't initialized.");
						break;
					case 7:
						message = Main.messages.getString("Error of the device configuration.");
						break;
					case 8:
						message = Main.messages.getString("Mismatch of the command to the measuring mode.");
						break;
					case 1000:
						message = Main.messages.getString("Error doesn't specified. Please, apply to manufacturer.");
						break;					
				}
				
				app.showError(message, Main.messages.getString("System error."));
			}
		}
		
		// A response without "ctag" returns false and leaves lastTag unchanged, so readResponse
		// treats it as not completed and clears the queue.
		return completed;
	}


	// write command to opened data out stream
	public boolean send(String command)
	{
		boolean sent = false;
		try
		{
			// writeBytes keeps only the low byte of each character, and the newline terminates the
			// command.
			app.dataOut.writeBytes(command + "\n");
			sent = true;
		}

		catch (IOException e)
		{
			System.out.println("Can't send command!");
		}

		return sent;
	}	

	
	// change commutation parameter of value reading command
	public void setCommutation(int commutation)
	{
		String command = null;
		
		// Codes 0, 1 and 2 select the AC, BC and AB commutation commands. Any other value queues
		// nothing.
		switch (commutation)
		{
		case 0:
			command = app.setCommutationACCommand;
			break;
		case 1:
			command = app.setCommutationBCCommand;
			break;
		case 2:
			command = app.setCommutationABCommand;
			break;
		}
		
		if (command != null)
		{
			app.commandQueue.offer(command);
		}
		else
		{
			System.out.println("Can't change commutation!");
		}
	}
}
