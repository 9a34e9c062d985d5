/*
 * Drives a request/reply text link over a socket, one outstanding command at a time, and feeds
 * each reply into the MainView. queueCommand appends to the commands queue under owner.lock, each
 * entry with a fresh ctag. sendNextCommand sends the head only while ready is true, clears ready
 * and remembers it as currentCommand. The run loop gathers socket bytes into buffer and cuts
 * either a text reply ending at ';' or, after a waveform reply, a fixed count of binary bytes.
 * processResponse dispatches the reply on currentCommand's name, and readiness is then restored.
 * Whenever the queue is empty and polling is not suspended, a new GET-TDR-WAVEFORM request is
 * queued.
 */
package bridge.view;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.swing.JOptionPane;

import bridge.Main;

public class ServerLinkThread extends Thread{
	private ResponseType responseType = ResponseType.UNKNOWN;
	/**
	 * Bytes read but not yet consumed; it can hold part of a reply, or a waveform payload followed
	 * by the start of the next reply.
	 */
	private byte[] buffer = null;
	/**
	 * Set to twice the number given in a GET-TDR-WAVEFORM reply, and reset to 0 once that many
	 * bytes have been taken from buffer.
	 */
	private int waveformLength = 0 ; // 0 if we are not expecting waveform data, positive number if we are expecting waveform data
	private String ctag = "";
	private String retCode = "";
	private String parameters = "";
	/**
	 * Text of the reply being handled; null means no text reply is in progress, which is what lets
	 * the loop look for the next one.
	 */
	private String response = null;
	/**
	 * True when no command is awaiting its reply. sendNextCommand clears it, and the end of a
	 * reply sets it again. It is volatile so isReady from another thread sees the current value.
	 */
	private volatile boolean ready=false;
	/**
	 * Once set by suspendPolling, requestWaveform queues nothing more.
	 */
	private boolean pollingStopped=false;
	private DataInputStream input;
	private DataOutputStream output;
	/**
	 * The loop keeps running while this is non-null.
	 */
	private volatile Thread runner;
	private MainView owner;
	/**
	 * FIFO queue with index 0 sent next. Null and an empty array both mean nothing is queued.
	 * Every change replaces the array as a whole.
	 */
	Command [] commands;  // check if we have to initialize to {}, not null
	/**
	 * Yields ctags "ctag000000" up to "ctag999999", then starts again at 0.
	 */
	private int ctagCounter=0;
	private static final int MAX_CTAG_VALUE=999999;
	/**
	 * The sent command whose reply is awaited; processResponse chooses its action by this
	 * command's name.
	 */
	private Command currentCommand=null;
	
	ServerLinkThread(MainView mainView){ // to get a link to other fields, convenience only
		this.owner=mainView;
		// A daemon thread does not keep the JVM running on its own.
		this.setDaemon(true);
		this.setPriority(MAX_PRIORITY);
	}
	
	/**
	 * Each field is cleared first, and each early return leaves the fields after it empty. For
	 * "\r\n\n   COMPLETED\r\nM  ctag000005\r\n   RC\r\n   1024\r\n;" this yields ctag
	 * "ctag000005", retCode "RC" and parameters "1024".
	 */
	private void parseFields(){ //parses 'this.response' and saves results to this.ctag and other text variables
		ctag = "";
		retCode = "";
		parameters = "";
		final String ctagSep = "\r\nM  ";
		int pos = response.indexOf(ctagSep);
		if (-1 == pos) return;
		int startOfctag = pos + ctagSep.length();
		final String nextSep = "\r\n   ";
		int endOfctag = response.indexOf(nextSep, startOfctag);
		if (-1 == endOfctag) return;
		char [] chars = new char [endOfctag - startOfctag];
		response.getChars(startOfctag, endOfctag, chars, 0);
		ctag = new String(chars);
		int startOfRetCode = endOfctag + nextSep.length() ;
		final String nextSep2 = "\r\n";
		int endOfRetCode = response.indexOf(nextSep2, startOfRetCode);
		if (-1 == endOfRetCode) return;
		chars = new char [endOfRetCode - startOfRetCode];
		response.getChars(startOfRetCode, endOfRetCode, chars, 0);
		retCode = new String(chars);
		// Skips five characters, the length of "\r\n   ", so the first parameter line is taken to
		// carry the same three-space indent as the retCode line.
		int startOfParameters = endOfRetCode + nextSep.length() ;
		final String nextSep3 = "\r\n;";
		// lastIndexOf is used so that parameters spanning several lines stay whole, up to the
		// final "\r\n;".
		int endOfParameters = response.lastIndexOf(nextSep3);
		if (-1 == endOfParameters) return;
		if ((endOfParameters - startOfParameters) <= 0 ) return;
		chars = new char [endOfParameters - startOfParameters];
		response.getChars(startOfParameters, endOfParameters, chars, 0);
		parameters = new String(chars);
	}
	
	private String [] parseLines(String text){
		// Deletes every run of three spaces, inside items as well as indents, then splits on CRLF.
		// String.split drops trailing empty strings, so "   a\r\n   b" gives ["a","b"].
		return text.replace("   ", "").split("\r\n");
	}

	/**
	 * The reply is classified by its start, fields are parsed, and for COMPLETED the action is
	 * chosen by currentCommand.name. The COMPLETED and DENIED branches read currentCommand, so a
	 * reply is expected only while a sent command is outstanding.
	 */
	private void processResponse(){
		// indexOf equal to 0 means the reply begins with this text.
		if (0 == response.indexOf("\r\n\n   DENIED")) 
			responseType = ResponseType.DENIED;
		else if(0 == response.indexOf("\r\n\n   COMPLETED")) 
			responseType = ResponseType.COMPLETED;
		else{
			MainView.log("\"%s\"", response); 
			responseType=ResponseType.UNKNOWN;
		}
		if (null != currentCommand) 
			MainView.log("command block sent \"%s\"\n",currentCommand.name);
		MainView.log("response type \"%s\" \n",responseType.toString());
		parseFields();
		/*
		 * save results
		 */
		MainView.log("ctag = \"%s\"\n",ctag);
		MainView.log("retCode = \"%s\"\n",retCode);
		MainView.log("parameters = \"%s\"\n",parameters);
		switch(responseType){
		case COMPLETED:
			/**
			 * first the settings 
			 */			
			if( "GET-PROT-REV".equals(currentCommand.name)){
				owner.titleText = parameters;
			}else if("GET-SOFT-VER".equals(currentCommand.name)){
				owner.subtitleText = parameters;
			}else if("GET-SOFT-NAME".equals(currentCommand.name)){
				owner.captionText = parameters;
			}else if("INIT-TDR".equals(currentCommand.name)){ // just wait for parsing
			}else if("GET-TDR-NUMBER-OF-SAMPLES".equals(currentCommand.name)){ // number of samples in bounds
				try {
					// Sample count. It later sets the scroll bar maximum and is halved into
					// markers[1] after a range change.
					owner.numberOfSamples = Integer.valueOf(parameters);
				} catch (Exception e) {
					// On a parse failure a dialog is shown and numberOfSamples keeps its previous
					// value.
					JOptionPane.showMessageDialog(owner, e.getLocalizedMessage(),"processResponse",JOptionPane.ERROR_MESSAGE);
				}
			}else if("GET-TDR-RANGE-LIST".equals(currentCommand.name)){  // descriptions for combobox 
				// One combobox entry per parameter line, with the indent removed.
				String []ranges = parseLines(parameters);
				owner.setRanges(ranges);
			}else if("GET-TDR-RANGE".equals(currentCommand.name)){ // currently selected, set item in combobox, 1 line only
				owner.selectRange(parameters);
			}else if("GET-TDR-PULSE-LIST".equals(currentCommand.name)){ 
				String []pulses = parseLines(parameters);
				owner.setPulses(pulses);
			}else if("GET-TDR-PULSE".equals(currentCommand.name)){
				owner.selectPulse(parameters);
			}else if("GET-TDR-STRETCHING-LIST".equals(currentCommand.name)){
				String [] stretchings = parseLines(parameters);
				owner.setStretchings(stretchings);
			}else if("GET-TDR-STRETCHING".equals(currentCommand.name)){
				owner.selectStretching(parameters);
				// Kept as the baseline factor that a later SET-TDR-STRETCHING reply rescales from.
				owner.currentStretching=parameters;
			}else if("GET-TDR-AMPLIFICATION-LIST".equals(currentCommand.name)){
				String [] amplifications = parseLines(parameters);
				owner.setAmplifications(amplifications);
			}else if("GET-TDR-AMPLIFICATION".equals(currentCommand.name)){
				owner.selectAmplification(parameters);
			}else if("GET-TDR-INPUT".equals(currentCommand.name)){
				owner.setSeparatedMode(parameters);
			}else if("GET-TDR-PULSE-AMPLITUDE-LIST".equals(currentCommand.name)){
				String [] pulseAmplitudes = parseLines(parameters);
				owner.setPulseAmplitudes(pulseAmplitudes);
			}else if("GET-TDR-PULSE-AMPLITUDE".equals(currentCommand.name)){
				owner.selectPulseAmplitude(parameters);
			}else if("GET-TDR-AVERAGING-LIST".equals(currentCommand.name)){
				String [] averagings = parseLines(parameters);
				owner.setAveragings(averagings);
			}else if("GET-TDR-AVERAGING".equals(currentCommand.name)){
				owner.selectAveraging(parameters);
			}else if("GET-TDR-DENOISE".equals(currentCommand.name)){
				owner.setDenoiseOn(parameters);
			}else if("GET-TDR-ANTIEXP".equals(currentCommand.name)){
				owner.setAntiexpOn(parameters);
			}else if("GET-TDR-TDG-LIST".equals(currentCommand.name)){ 
				String [] tdgs = parseLines(parameters);
				owner.setTdgs(tdgs);
			}else if("GET-TDR-TDG".equals(currentCommand.name)){
				owner.selectTdg(parameters);
			/**
			 * now data related responses
			 */
			}else if("GET-TDR-POINT-WEIGHT".equals(currentCommand.name)){ //scale for waveform, float value
				try {
					// On a parse failure scale keeps its previous value.
					owner.scale = Float.valueOf(parameters);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(owner, e.getLocalizedMessage(),"processResponse",JOptionPane.ERROR_MESSAGE);
				}
			}else if("GET-TDR-ADC-RES".equals(currentCommand.name)){
				try {
					owner.adcResolution = Integer.valueOf(parameters);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(owner, e.getLocalizedMessage(),"processResponse",JOptionPane.ERROR_MESSAGE);
				}
			}else if("GET-TDR-WAVEFORM".equals(currentCommand.name)){
				try {
					// A non-zero length makes the loop read the next bytes as a binary payload
					// instead of text. For example, "1024" gives 2048 bytes.
					waveformLength = (2 * Integer.valueOf(parameters));
				} catch (Exception e) {
					JOptionPane.showMessageDialog(owner, e.getLocalizedMessage(),"processResponse",JOptionPane.ERROR_MESSAGE);
				}
			}else if(("SET-TDR-INPUT".equals(currentCommand.name)) ||
				     ("SET-TDR-TDG".equals(currentCommand.name))       ){ // no parameters in response
			}else if("SET-TDR-ANTIEXP".equals(currentCommand.name)){
				// These follow-up queries go behind whatever is already queued, so their replies
				// arrive after those of earlier commands.
				queueCommand("GET-TDR-TDG-LIST","");
				queueCommand("GET-TDR-TDG","");
			}else if(("SET-TDR-AVERAGING".equals(currentCommand.name))||
					("SET-TDR-PULSE".equals(currentCommand.name))){
			}else if("SET-TDR-RANGE".equals(currentCommand.name)){
				// After a range change the pulse and stretching lists, their selections and the
				// point weight are read again. Queued waveform requests are dropped, and the
				// markers reset to 0 and half the last known sample count.
				queueCommand("GET-TDR-PULSE-LIST","");
				queueCommand("GET-TDR-PULSE","");
				queueCommand("GET-TDR-STRETCHING-LIST","");
				queueCommand("GET-TDR-STRETCHING","");
				queueCommand("GET-TDR-POINT-WEIGHT",owner.settingsPanel.getContraction());
				removeCommandsNamed("GET-TDR-WAVEFORM");
				removeCommandsNamed("GET-TDR-WAVEFORM-ASCII");
				owner.markers[0]=0;
				// numberOfSamples is not re-queried here, so this uses the value from the last
				// GET-TDR-NUMBER-OF-SAMPLES reply. For 1000 samples the marker is set to 500.
				owner.markers[1]=owner.numberOfSamples/2;
			}else if(("SET-TDR-AMPLIFICATION".equals(currentCommand.name)) ){
			}else if("SET-TDR-STRETCHING".equals(currentCommand.name)){
				queueCommand("GET-TDR-POINT-WEIGHT",owner.settingsPanel.getContraction());
				try {
					// currentStretching holds the previous factor. Example: old 2, new 4,
					// markers[active] 500 and scroll value 100 give delta 100 + (1000 - 500) =
					// 600, clamped to 0..numberOfSamples*3.
					int oldVal=Integer.valueOf(owner.currentStretching);
					int newVal=Integer.valueOf(currentCommand.parameter);
					int currentScrollingValue = owner.scrollBar.getValue();
					// For 1000 samples and a new factor of 4 this gives 3000.
					int newMax=owner.numberOfSamples*(newVal-1);
					// The maximum is raised before setValue, because a Swing scroll bar clamps its
					// value to the current model range.
					owner.scrollBar.setMaximum(newMax);
					int activeMarker=owner.canvas.getSelectedMarker();
					// delta is computed from the marker before the loop below rescales it, so this
					// line must stay ahead of that loop.
					int delta = currentScrollingValue + (owner.markers[activeMarker]*newVal/oldVal - owner.markers[activeMarker]);
					for(int i=0;i<owner.markers.length;i++)
						owner.markers[i]=owner.markers[i]*newVal/oldVal;
					if (delta<0) delta=0;
					if (delta>newMax) delta=newMax;
					owner.scrollBar.setValue(delta);
					removeCommandsNamed("GET-TDR-WAVEFORM");
					removeCommandsNamed("GET-TDR-WAVEFORM-ASCII");
				}catch (Exception e) {}
				// Runs even when the rescaling failed, so the next change scales from this factor.
				owner.currentStretching = currentCommand.parameter;
			}else if(("SET-TDR-PULSE-AMPLITUDE".equals(currentCommand.name)) ||
					("SET-TDR-DENOISE".equals(currentCommand.name))    ){
			}else{
				// Reached for any COMPLETED reply whose command name is not listed above. The
				// reply is shown but nothing is changed.
				String message=String.format("cmd \"%s\" \nunhandled COMPLETED response from server:\n%s", currentCommand.name, response);
				System.out.println(message);
				JOptionPane.showMessageDialog(owner,message,"processResponse",JOptionPane.ERROR_MESSAGE);
			}
			break;
		case DENIED:
			// Shows the full wire text of the command, not just its name.
			String message=String.format("command:\"%s\"\nDENIED received:\n%s", currentCommand.command, response);
			System.out.println(message);
			JOptionPane.showMessageDialog(owner,message,"processResponse",JOptionPane.ERROR_MESSAGE);
			break;
		case UNKNOWN:
			// Reports how many unconsumed bytes remain after the reply was cut from the buffer.
			int bytesInBuffer=0;
			if (null!=buffer) bytesInBuffer=buffer.length;
			System.out.printf("UNKNOWN response! bufferFromServer.length = %d\n",bytesInBuffer);
			if(null!=currentCommand)
				message=String.format("command:\"%s\"\nUNKNOWN response received:\n, bytesInBuffer %d%s", currentCommand.name, bytesInBuffer, response);
			else
				message=String.format("UNKNOWN response received (bytesInBuffer %d):\n%s",bytesInBuffer, response);
			System.out.println(message);
			JOptionPane.showMessageDialog(owner,message,"processResponse",JOptionPane.ERROR_MESSAGE);
			break;
		default:
			message=String.format("unhandled responseType (%s)",responseType.toString());
			System.out.println(message);
			JOptionPane.showMessageDialog(owner,message,"processResponse",JOptionPane.ERROR_MESSAGE);
			break;
		}
	}

	private void formatCommand(int item){ // formats command.command string taking into account its "name", "ctag" and "parameter"
		// For name "GET-TDR-WAVEFORM", ctag "ctag000007" and parameter "250" this gives
		// "GET-TDR-WAVEFORM:ctag000007:250;". An empty parameter gives "INIT-TDR:ctag000000:;".
		commands[item].command=commands[item].name+":"+commands[item].ctag+":"+commands[item].parameter+";";
	}
	
	private void removeCommandsNamed(String name){ 
		// Under owner.lock, like queueCommand, so no command queued meanwhile is lost.
		synchronized(owner.lock){
			if (null==commands || 0==commands.length) return;
			Command[] original = commands.clone();
			int toRemove=0;
			// A first pass counts the matches so the new array can be sized exactly. The second
			// pass copies the rest in their original order. The name match is exact and
			// case-sensitive.
			for(int i=0;i<original.length;i++)
				if(0==original[i].name.compareTo(name)) toRemove++;
			commands = new Command [original.length - toRemove];
			int index=0;
			for(int i=0;i<original.length;i++)
				if(0 != original[i].name.compareTo(name)){
					commands[index]=original[i];
					index++;
				}
		}
		return;
	}
	
	/**
	 * Removes every queued entry whose ctag equals the given command's ctag, so the match is by
	 * ctag rather than by object identity.
	 */
	private void removeCommand(Command command ){ 
		synchronized(owner.lock){
			if (null==commands || 0==commands.length) return;
			Command[] original = commands.clone();
			int toRemove=0;
			for(int i=0;i<original.length;i++)
				if(command.ctag.equals(original[i].ctag)) toRemove++;
			commands = new Command [original.length-toRemove];
			int index=0;
			for(int i=0;i<original.length;i++)
				if(!command.ctag.equals(original[i].ctag)){
					commands[index]=original[i];
					index++;
				}
		}
		return;
	}

	/**
	 * Grows the array by one on each call. Taking the ctag under the lock keeps ctags distinct and
	 * in queue order until the counter wraps.
	 */
	public void queueCommand( String cmdName, String parameters ){
		synchronized(owner.lock){
			if (null == commands ) commands = new Command[0];
			commands = Arrays.copyOf(commands,commands.length + 1);
			int last = commands.length - 1;
			commands[last] = new Command(this);
			commands[last].name = cmdName;
			commands[last].ctag = String.format("ctag%06d", ctagCounter);
			ctagCounter++;
			// For example, after ctag999999 is issued the next ctag is ctag000000.
			if (ctagCounter > MAX_CTAG_VALUE) ctagCounter = 0; // wraps around
			commands[last].parameter = parameters;
			formatCommand(last);
		}
	}

	public void clearCommands(){
		// With a null queue, requestWaveform on the next loop pass sees it as empty and may queue
		// a waveform poll.
		commands=null;
	}

	/**
	 * The error is printed, then the socket is closed if it is connected. A failure to close is
	 * only printed.
	 */
	private void reportIoError(String where, IOException e){
		System.out.printf("%s exception:\n",where);
		String s = e.getMessage();
		System.out.println(s);
		if(owner.mainFrame.socket.isConnected())
			try {
				owner.mainFrame.socket.close();
			} catch (IOException t) {
				s=t.getMessage();
				System.out.println(s);
			}
	}

	private void sendToServer(String text){
		// writeBytes writes only the low byte of each char, so the text must be plain ASCII to
		// arrive unchanged.
		text+="\n";
		MainView.log("SENDING:\n%s",text);
		try {
			output.writeBytes(text);
		} catch (IOException e) {
			// After a failed write "SENT" is still logged and ready stays false.
			reportIoError("sendToServer", e);
		}
		MainView.log("\n.................SENT...........................\n");
	}
	
	/**
	 * ready is cleared before sending so no second command goes out before the reply.
	 * currentCommand is set so the reply can be dispatched. The command is then removed from the
	 * queue by its ctag.
	 */
	private void sendNextCommand(){
		if (null == commands) return;
		if (!ready) return;
		if (!(0<commands.length)) return;
		ready=false;
		sendToServer(commands[0].command);
		currentCommand=commands[0];
		removeCommand(commands[0]);
	}

	private void requestWaveform(){
		if( pollingStopped ) return;
		// A poll is queued only when nothing else is waiting. Because the loop calls this on every
		// pass, a new waveform request follows as soon as the queue drains, with the scroll bar
		// value as its parameter.
		if (null == commands || 0 >= commands.length )
			queueCommand("GET-TDR-WAVEFORM",String.valueOf(owner.scrollBar.getValue()));
	}

	public void queueStartupCommands(){
		// Replies are handled in queue order. The sample count comes first, each list is processed
		// before its current selection, and the stretching value is stored before any
		// stretching change can rescale.
		queueCommand("INIT-TDR","");
		queueCommand("GET-TDR-NUMBER-OF-SAMPLES", "");
		queueCommand("GET-TDR-RANGE-LIST","");  
		queueCommand("GET-TDR-RANGE","");
		
		queueCommand("GET-TDR-PULSE-LIST","");
		queueCommand("GET-TDR-PULSE","");
		queueCommand("GET-TDR-STRETCHING-LIST","");
		queueCommand("GET-TDR-STRETCHING","");
		queueCommand("GET-TDR-AMPLIFICATION-LIST","");
		queueCommand("GET-TDR-AMPLIFICATION","");
		queueCommand("GET-TDR-INPUT","");
		queueCommand("GET-TDR-PULSE-AMPLITUDE-LIST","");
		queueCommand("GET-TDR-PULSE-AMPLITUDE","");
		queueCommand("GET-TDR-AVERAGING-LIST","");
		queueCommand("GET-TDR-AVERAGING","");
		queueCommand("GET-TDR-DENOISE","");
		queueCommand("GET-TDR-ANTIEXP","");
		queueCommand("GET-TDR-TDG-LIST","");
		queueCommand("GET-TDR-TDG","");
		// The point weight query carries the settings panel's contraction as its parameter.
		queueCommand("GET-TDR-POINT-WEIGHT",owner.settingsPanel.getContraction());
		queueCommand("GET-TDR-ADC-RES","");
	}

	/**
	 * Opens a new socket with a 10 s connect timeout and a 30 s read timeout, then queues the same
	 * opening commands as run. On failure it shows a dialog and clears runner.
	 */
	private void connect(){
		try {
			InetSocketAddress socketAddress;
			socketAddress = new InetSocketAddress(owner.mainFrame.host, owner.mainFrame.port);
			owner.mainFrame.socket=new Socket();
			owner.mainFrame.socket.connect(socketAddress, 10000);
			owner.mainFrame.socket.setSoTimeout(30000);
			InputStream inputStream = owner.mainFrame.socket.getInputStream();
			OutputStream outputStream = owner.mainFrame.socket.getOutputStream();
			input = new DataInputStream(inputStream);
			output = new DataOutputStream(outputStream);
			queueCommand("GET-PROT-REV","");
			queueCommand("GET-SOFT-VER","");
			queueCommand("GET-SOFT-NAME","");
			queueStartupCommands();
			ready=true;
		} catch (Exception e) {
			String message=String.format("error  in the MeasureThread:%s", e.getMessage());
			System.out.println(message);
			JOptionPane.showMessageDialog(owner,message,"MeasureThread::run()",JOptionPane.ERROR_MESSAGE);
			runner=null;
		}		
	}
	
	@Override
	public void run(){
		runner=Thread.currentThread(); // cleared by requestStop() to end the loop
		// run uses the streams of the socket already held by mainFrame.
		input= new DataInputStream(owner.mainFrame.getSocketInput());
        output= new DataOutputStream(owner.mainFrame.getSocketOutput());
        /**
         * now send the first queries
         */
		queueCommand("GET-PROT-REV","");
		queueCommand("GET-SOFT-VER","");
		queueCommand("GET-SOFT-NAME","");
		queueStartupCommands();
		// Set only after the queue is filled, so the first loop pass sends GET-PROT-REV.
		ready=true;
        /**
         * now see if we have got something in response
         */
		byte [] readBuffer = null;
		try {
			// The read array holds at least 1024 bytes, or the socket's receive buffer size if
			// that is larger. On failure runner is cleared, and since ready is already true the
			// loop does not start.
			readBuffer = new byte[ Math.max(owner.mainFrame.socket.getReceiveBufferSize(), 1024)];
		} catch (Exception e) {
			String message=String.format("error  in the MeasureThread:%s",e.getMessage());
	    	System.out.println(message);
	    	JOptionPane.showMessageDialog(owner,message,"MeasureThread::run()",JOptionPane.ERROR_MESSAGE);
			runner=null;
		}
		int available = 0;
		// After requestStop the loop still takes the reply it awaits, unless the link is closed.
		while (null != runner || !ready && !owner.mainFrame.socket.isClosed()){
			/*
			 * 1. read and save data to buffer
			 */
			try {
				available = 0;
				// Reads what is already available, so the loop does not block while it has
				// something to do; it spins, yielding on each pass. While a reply is awaited and
				// nothing of it is buffered, the read waits for it, and so sees the link close.
				if( 0 < input.available() || !ready && (null == buffer || 0 == buffer.length))
					available = input.read(readBuffer,0, readBuffer.length);
				// A read of -1 means the stream has ended. Throwing EOFException routes it to the
				// same handling as other read failures.
				if (0 > available) throw new EOFException();
				if (0 < available){
					// For example, 10 buffered bytes plus 6 newly read bytes make a 16-byte buffer
					// with the new bytes at the end.
					if (  (null == buffer) ||  (0 == buffer.length) )
						buffer = Arrays.copyOfRange(readBuffer, 0, available);
					else{
						int oldBuffLen = buffer.length;
						buffer = Arrays.copyOf(buffer, oldBuffLen + available);
						System.arraycopy(readBuffer, 0, buffer, oldBuffLen, available);
					}
				}
			} catch (SocketTimeoutException e) {
				// A reply slower than the socket's timeout is still waited for.
			} catch (IOException e) {
				reportIoError("MeasureThread inputStream.read:",e);
				// The link is lost and the loop ends. Unless it was stopped on purpose, the screen
				// shows it disconnected.
				if (null != runner){
					runner = null;
					owner.controlPanel.setControlsEnabled(false);
					owner.controlPanel.setConnectSelected(false);
					JOptionPane.showMessageDialog(owner,Main.messages.getString("Responce timeout. Check the device connection."),
							Main.messages.getString("Timeout error."),JOptionPane.ERROR_MESSAGE);
				}
			}
			/*
			 * 2. do we have waveform data in buffer?
			 */
			int bufferLen = null==buffer?0:buffer.length;
			// An empty statement; nothing is done until bytes arrive.
			if( 0 >= bufferLen );// nothing received yet
			else if( 0 < waveformLength ){ // waiting for waveform data
				// Waits until the whole payload is buffered. Bytes beyond it stay in the buffer:
				// with 2048 expected and 2100 buffered, 52 bytes remain for the next reply.
				if ( bufferLen >= waveformLength ){
					byte [] waveformBytes = Arrays.copyOfRange(buffer, 0, waveformLength);
					// The payload is passed to the canvas only when the current command name is
					// GET-TDR-WAVEFORM in any letter case; otherwise it is dropped.
					if (0 == currentCommand.name.toUpperCase().compareTo("GET-TDR-WAVEFORM")) owner.canvas.setSamples( waveformBytes );
					waveformBytes=null;
					buffer = Arrays.copyOfRange(buffer, waveformLength, buffer.length);
					waveformLength = 0;//no more in buffer
					ready = true; // now we are ready
					currentCommand = null; // command has been executed
					response = null; // response has been parsed
				}
			} else    if(null == response){ 
				/*
				 * 3. do we have any text received yet ?
				 */
				int end = 0;
				// Scans for byte 59, ASCII ';', which ends a text reply.
				while (end < bufferLen){
					if (59 != buffer[end]) end++;
					else break;
				}
				if (bufferLen > end){
					// The text includes the ';' and is decoded with the platform default charset.
					response = new String(buffer, 0, end+1);
					// Every "\n>" sequence is removed before the reply is classified and parsed.
					response = response.replace("\n>", "");
					buffer = Arrays.copyOfRange(buffer, end+1, buffer.length);
					processResponse();
					// When the reply announced a waveform, ready stays false and currentCommand
					// stays set until the payload has been consumed.
					if (0 >= waveformLength ){
						ready = true;
						currentCommand = null;// the command has been executed 
						response = null; // the response has been parsed
					}
				}
			}
			// Sending comes after reply handling, so a command is sent as soon as the previous
			// reply completes. A poll queued by requestWaveform goes out on a later pass.
			sendNextCommand();
			requestWaveform();
			/*
			 * give time to other threads
			 */
			yield();
		}
		// Reached once the loop condition fails.
		MainView.log("THE LAST STATEMENT IN THE run() METHOD OF MeasureTherad!\n");
	}
	
	public void requestStop(){
		// runner is volatile, so the loop sees this at its next check and exits once no reply is
		// awaited.
		runner = null;
	}

	/**
	 * Only the automatic waveform polls stop; queued commands are still sent.
	 */
	public void suspendPolling(){
		this.pollingStopped = true;
	}
	
	/**
	 * True when no command is awaiting its reply.
	 */
	public boolean isReady(){return ready;}
}
