package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

import java.util.List;

/**
 * The state of an evidence record (RFC 4998).
 */
public interface IVSEvidenceRecord extends IValidationState {

	/**
	 * One state per archive timestamp chain of the record.
	 */
	public List<IVSArchiveTimestampChain> getArchiveTimestampChainStates();

}
