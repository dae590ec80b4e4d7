package de.obvara.security.app.timestamp;

import de.obvara.security.timestamp.ITimestamp;

import java.io.IOException;

/**
 * This interface defines the response of a RFC3161 timestamp protocol
 * interaction.
 * 
 */
public interface ITimestampResponse {
	/**
	 * Encoded form of the response; may throw IOException.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * Parsed timestamp carried by the response.
	 */
	public ITimestamp getTimestamp() throws IOException;
}
