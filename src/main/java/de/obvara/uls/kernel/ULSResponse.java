package de.obvara.uls.kernel;

public class ULSResponse {
	private final ULSEvent event;

	public ULSResponse(ULSEvent event) {
		super();
		this.event = event;
	}

	/**
	 * @return Returns the event.
	 */
	public ULSEvent getEvent() {
		return event;
	}

	public void handleError(Throwable e) {
		// default: no error handling
	}

	public void prepare() {
		// default no op
	}

	/**
	 * Subclasses use this to link the response with its request; the default ignores it.
	 */
	public void setRequest(ULSRequest request) {
		// default no op
	}

	public void terminate() {
		// default: no op
	}
}
