/*
 * Tracks whether a signature checked out: one mathematical signature check and any number of
 * digest checks, each added state merged into this one through increaseState. The digest of the
 * signed data is the validation target, read back by getDigest. The copy constructor hands off to
 * the superclass, whose copy override here replaces the digest list and takes over the other
 * state's mathematical signature state. Code inside this class goes through digestStates() rather
 * than the field, since the field may still be null.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.digest.IDigest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The state of a signature: the mathematical signature check and the checks of the digests
 * signed. The target holds the digest of the signed data.
 */
public class VSSignature extends ValidationState implements IVSSignature {

	/**
	 * Created on first use: the copy constructor fills it before field initializers would run.
	 */
	private List<IVSDigest> digestStates;

	/**
	 * The mathematical check of the signature value; isRecoverable depends on it alone.
	 */
	private IVSMathematicalSignature signatureState;

	public VSSignature(IDigest digest) {
		super(new DefaultValidationTarget(digest));
	}

	public VSSignature(IDigest digest, int state) {
		super(new DefaultValidationTarget(digest), state);
	}

	/**
	 * A copy of <code>other</code>.
	 */
	public VSSignature(IVSSignature other) {
		super(other);
	}

	public void addDigestState(IVSDigest digestState) {
		if (digestState == null) {
			return;
		}
		// Appends without a duplicate check, so adding the same digest state twice lists it twice.
		digestStates().add(digestState);
		// Merges the digest's state into this signature's state, so one bad digest can change the
		// overall result.
		increaseState(digestState);
	}

	/**
	 * Null arrays are ignored, and null elements are skipped by addDigestState.
	 */
	public void addDigestStates(IVSDigest[] states) {
		if (states == null) {
			return;
		}
		for (IVSDigest state : states) {
			addDigestState(state);
		}
	}

	public void addDigestStates(List<? extends IVSDigest> states) {
		if (states == null) {
			return;
		}
		for (IVSDigest state : states) {
			addDigestState(state);
		}
	}

	@Override
	protected void copy(IValidationState validationState) {
		super.copy(validationState);
		if (validationState instanceof IVSSignature) {
			IVSSignature other = (IVSSignature) validationState;
			// Clearing first makes the copy hold exactly the other's digests, not earlier entries
			// plus theirs.
			digestStates().clear();
			if (other.getDigestStates() != null) {
				// The array from getDigestStates is wrapped and its elements added; the digest
				// state objects themselves are shared, not cloned.
				digestStates().addAll(Arrays.asList(other.getDigestStates()));
			}
			// Assigned directly, without increaseState: the state value itself already comes from
			// super.copy.
			signatureState = other.getSignatureState();
		}
	}

	/**
	 * The digest the signature was verified for, null if none.
	 */
	public IDigest getDigest() {
		// The instanceof test makes a target holding anything other than an IDigest read as no
		// digest, instead of failing on the cast.
		if (getValidationTarget() == null || !(getValidationTarget().getImpl() instanceof IDigest)) {
			return null;
		}
		return (IDigest) getValidationTarget().getImpl();
	}

	protected List<IVSDigest> digestStates() {
		if (digestStates == null) {
			digestStates = new ArrayList<IVSDigest>();
		}
		return digestStates;
	}

	@Override
	public IVSDigest[] getDigestStates() {
		// Builds a new array on each call; changing it does not touch the stored list.
		return digestStates().toArray(new IVSDigest[digestStates().size()]);
	}

	@Override
	public IVSMathematicalSignature getSignatureState() {
		return signatureState;
	}

	@Override
	public boolean isRecoverable() {
		// Only an undecided signature can be recovered; a valid or invalid one answers false at
		// once, whatever its parts say.
		if (!isUnknown()) {
			return false;
		}
		return isRecoverable(signatureState);
	}

	/**
	 * Drop the digest states (the state reached stays).
	 */
	public void removeDigestStates() {
		digestStates().clear();
	}

	public void setSignatureState(IVSMathematicalSignature signatureState) {
		this.signatureState = signatureState;
		// Folds the new check's state into this one, as addDigestState does for digests.
		increaseState(signatureState);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append("--- start signature state ---\n"); //$NON-NLS-1$
		result.append(indent(String.valueOf(signatureState)));
		result.append("--- end signature state ---\n"); //$NON-NLS-1$
		// Each digest state follows the signature state, indented, between start and end markers.
		for (IVSDigest digest : digestStates()) {
			result.append("--- start digest state ---\n"); //$NON-NLS-1$
			result.append(indent(String.valueOf(digest)));
			result.append("--- end digest state ---\n"); //$NON-NLS-1$
		}
		return result.toString();
	}
}
