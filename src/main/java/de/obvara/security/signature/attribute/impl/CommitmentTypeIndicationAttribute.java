/*
 * Holds the commitment type indications decoded for a signature. The constructor's array is stored
 * without copying or checks, and the getter hands back the very same reference, null included.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ICommitmentTypeIndicationAttribute;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;

/**
 * The plain {@link ICommitmentTypeIndicationAttribute}.
 */
public class CommitmentTypeIndicationAttribute implements ICommitmentTypeIndicationAttribute {

	private final ICommitmentTypeIndication[] commitmentTypeIndications;

	public CommitmentTypeIndicationAttribute(ICommitmentTypeIndication[] commitmentTypeIndications) {
		super();
		this.commitmentTypeIndications = commitmentTypeIndications;
	}

	@Override
	public ICommitmentTypeIndication[] getCommitmentTypeIndications() {
		return commitmentTypeIndications;
	}

}
