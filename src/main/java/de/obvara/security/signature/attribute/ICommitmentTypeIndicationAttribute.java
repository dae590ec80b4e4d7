package de.obvara.security.signature.attribute;

import de.obvara.security.signature.policy.ICommitmentTypeIndication;

/**
 * The commitment type indications of a signature.
 */
public interface ICommitmentTypeIndicationAttribute extends IAttribute {

	/**
	 * One signature may indicate several commitment types, hence the array.
	 */
	public ICommitmentTypeIndication[] getCommitmentTypeIndications();

}
