/*
 * Wraps one event as a request. The event's input stream is opened on first use, kept for later
 * calls and closed in terminate, and request parameters come from the event filling a fresh map.
 * The resolver factories return null and the other hooks do nothing unless a subclass overrides
 * them.
 */
package de.obvara.uls.kernel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ULSRequest {
	private final ULSEvent event;

	private InputStream rawInput;

	/**
	 * @param event
	 */
	public ULSRequest(ULSEvent event) {
		super();
		this.event = event;
	}

	protected Map createParameters() {
		final Map result = new HashMap();
		getEvent().defineParameters(result);
		return result;
	}

	public Object createRequestAttributesResolver() {
		return null;
	}

	public Object createRequestParamsResolver() {
		return null;
	}

	public Object createRequestResolver() {
		return null;
	}

	/**
	 * @return Returns the event.
	 */
	public ULSEvent getEvent() {
		return event;
	}

	/**
	 * Opens the event's stream only once, so every later caller reads from the same stream rather
	 * than a new one.
	 */
	protected InputStream getRawInput() throws IOException {
		if (rawInput == null) {
			rawInput = getEvent().createInputStream();
		}
		return rawInput;
	}

	public void handleError(Throwable e) {
		// default no op
	}

	public void prepare() throws IOException {
		// default no op
	}

	public void setResponse(ULSResponse response) {
		// defalt no op
	}

	/**
	 * Only a stream that was actually opened is closed, and any failure to close it is swallowed
	 * so that terminating never throws.
	 */
	protected void terminate() {
		if (rawInput != null) {
			try {
				rawInput.close();
			} catch (final Exception e) {
			}
		}
	}
}
