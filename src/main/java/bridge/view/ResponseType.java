package bridge.view;

enum ResponseType { 
	COMPLETED,  // correct command acknowledge
	DENIED, // incorrect command acknowledge
	/**
	 * Any reply not starting with the DENIED or COMPLETED prefix.
	 */
	UNKNOWN
}
