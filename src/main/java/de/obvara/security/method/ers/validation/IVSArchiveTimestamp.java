package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

/**
 * The state of an archive timestamp of an evidence record.
 */
public interface IVSArchiveTimestamp extends IValidationState {

	/**
	 * The hash tree, its renewal and the timestamp itself each carry a separate state.
	 */
	public IVSHashtreeRenewal getHashTreeState();

	public IVSTimestampRenewal getRenewalState();

	public IVSTimestamp getTimestampState();

}
