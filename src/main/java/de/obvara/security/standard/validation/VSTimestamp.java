/*
 * Holds the outcome of checking one timestamp: the digest check, the validation of the token's
 * signature container and an optional qualification review. The digest and signature setters pass
 * their state to increaseState, while the qualification is only stored. The timestamp itself is
 * the target's object, so the target must wrap an ITimestamp.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

/**
 * The state of a timestamp: the check of the digest it stamps, the state of its signature
 * container (the timestamp token) and its qualification.
 */
public class VSTimestamp extends ValidationState implements IVSTimestamp {

	private IVSDigest digestState;

	private IVSQualification qualificationState;

	private IVSSignatureContainer signatureState;

	public VSTimestamp(ITimestamp timestamp) {
		super(new DefaultValidationTarget(timestamp));
	}

	public VSTimestamp(ITimestamp timestamp, int state) {
		super(new DefaultValidationTarget(timestamp), state);
	}

	/**
	 * A copy of <code>other</code>.
	 */
	public VSTimestamp(IVSTimestamp other) {
		super(other);
	}

	@Override
	protected void copy(IValidationState validationState) {
		super.copy(validationState);
		if (validationState instanceof IVSTimestamp) {
			// Copies references only: the sub-states are shared with other, not duplicated, and
			// increaseState is not called for them.
			IVSTimestamp other = (IVSTimestamp) validationState;
			digestState = other.getDigestState();
			signatureState = other.getSignatureState();
			qualificationState = other.getQualificationState();
		}
	}

	@Override
	public IVSDigest getDigestState() {
		return digestState;
	}

	@Override
	public IVSQualification getQualificationState() {
		return qualificationState;
	}

	@Override
	public IVSSignatureContainer getSignatureState() {
		return signatureState;
	}

	@Override
	public ITimestamp getTimestamp() {
		// Without a target there is no timestamp; otherwise the target's object is cast, which
		// fails if it is not an ITimestamp.
		if (getValidationTarget() == null) {
			return null;
		}
		return (ITimestamp) getValidationTarget().getImpl();
	}

	@Override
	public boolean isRecoverable() {
		// A timestamp whose state is already decided cannot recover; an unknown one recovers only
		// if both its signature container state and its digest state pass the base check.
		if (!isUnknown()) {
			return false;
		}
		return isRecoverable(signatureState) && isRecoverable(digestState);
	}

	public void setDigestState(IVSDigest digestState) {
		this.digestState = digestState;
		increaseState(digestState);
	}

	/**
	 * The qualification is a review of the timestamp and does not change its state.
	 */
	public void setQualificationState(IVSQualification qualificationState) {
		this.qualificationState = qualificationState;
	}

	public void setSignatureState(IVSSignatureContainer signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	@Override
	public String toString() {
		// Base text first, then the digest and signature blocks; a state that was never set prints
		// as "null".
		StringBuilder result = new StringBuilder(super.toString());
		result.append("--- start digest state ---\n"); //$NON-NLS-1$
		result.append(indent(String.valueOf(digestState)));
		result.append("--- end digest state ---\n"); //$NON-NLS-1$
		result.append("--- start signature state ---\n"); //$NON-NLS-1$
		result.append(indent(String.valueOf(signatureState)));
		result.append("--- end signature state ---\n"); //$NON-NLS-1$
		return result.toString();
	}
}
