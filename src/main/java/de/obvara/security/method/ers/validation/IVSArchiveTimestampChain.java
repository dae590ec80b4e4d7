package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.List;

/**
 * The state of a chain of archive timestamps of an evidence record.
 */
public interface IVSArchiveTimestampChain extends IValidationState {

	/**
	 * One state per archive timestamp in the chain.
	 */
	public List<IVSArchiveTimestamp> getArchiveTimestampStates();

	public IVSHashtreeRenewal getRenewalState();

}
