package de.obvara.security.validation;

import de.obvara.security.signature.ITimestampEntry;

/**
 * The state of a timestamp entry validation.
 */
public interface IVSTimestampEntry extends IVSSignatureContainerEntry {

	/**
	 * Narrows the entry type to a timestamp entry.
	 */
	@Override
	public ITimestampEntry getEntry();

	public IVSTimestamp getTimestampState();

}
