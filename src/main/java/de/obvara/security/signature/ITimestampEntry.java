package de.obvara.security.signature;

import de.obvara.security.timestamp.ITimestamp;

/**
 * An object that wraps a {@link ITimestamp} significant for a signature.
 * 
 */
public interface ITimestampEntry extends ISignatureContainerEntry {

	/**
	 * @return The parsed and implementation specific timestamp representation.
	 * 
	 */
	public ITimestamp getTimestamp();
}
