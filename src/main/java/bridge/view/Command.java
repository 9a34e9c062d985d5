/*
 * Holds one queued request: its name, ctag and parameter, and the wire text built from them, tied
 * to the link thread that queued it.
 */
package bridge.view;

public class Command {
	String command;
	String name;
	String ctag;
	String parameter;

	final ServerLinkThread owner;
	
	public Command(ServerLinkThread thread){
		this.owner = thread;
		this.command=null;
		this.name=null;
		this.ctag=null;
		this.parameter=null;
	}
	
	/**
	 * Copies the four text fields but takes the given thread as owner, not the source's owner.
	 */
	public Command(ServerLinkThread thread, Command command){ // copy constructor
		this.owner = thread;
		this.command=null;
		this.name=null;
		this.ctag=null;
		this.parameter=null;
		this.command=command.command;
		this.name=command.name;
		this.ctag=command.ctag;
		this.parameter=command.parameter;
	}
	
}
