package de.obvara.security.app.timestamp;

import de.obvara.security.timestamp.ITimestamp;

import java.io.IOException;

/**
 * A simple implementation of interface {@link ITimestampResponse} that just
 * wraps a given {@link ITimestamp} object.
 * 
 */
public class PlainTimestampResponse implements ITimestampResponse {

	/**
	 * Held as given; the encoded form is always derived from it, never stored.
	 */
	private ITimestamp timestamp;

	/**
	 * A null timestamp is accepted here, but getEncoded will then fail.
	 */
	public PlainTimestampResponse(ITimestamp timestamp) {
		super();
		this.timestamp = timestamp;
	}

	/**
	 * Returns the timestamp's own encoding, not a full RFC 3161 response envelope.
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		return getTimestamp().getEncoded();
	}

	/**
	 * Returns the wrapped instance without copying it.
	 */
	@Override
	public ITimestamp getTimestamp() throws IOException {
		return timestamp;
	}

}
