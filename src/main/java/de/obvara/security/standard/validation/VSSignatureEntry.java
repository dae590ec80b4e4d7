/*
 * Gathers the sub-states of validating one signature entry and derives its dates from them. The
 * setters for signature, signer certificate, attribute certificates and timestamps pass each
 * sub-state to increaseState, while the qualification and the reference date are only stored. The
 * creation date comes from an explicitly set date, else from the earliest valid timestamp, else
 * from the signing time the entry claims, and the reference date falls back to it. Recovery needs
 * the entry to be unknown and each checked sub-state to be recoverable.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The state of a signature entry: its signature, the signer certificate and attribute
 * certificates, its timestamps and the qualification review.
 */
public class VSSignatureEntry extends VSSignatureContainerEntry implements IVSSignatureEntry {

	/**
	 * Creation date source: the date of a valid timestamp.
	 */
	public static final String SOURCE_TIMESTAMP = "timestamp"; //$NON-NLS-1$

	/**
	 * Creation date source: the signing time the signer claims.
	 */
	public static final String SOURCE_SIGNATURE = "signature"; //$NON-NLS-1$

	/**
	 * Both lists stay private: setters build fresh lists and getters hand out copies, so a
	 * caller's list never aliases the one held here.
	 */
	private List<IVSCertificate> attributeCertificateStates = new ArrayList<IVSCertificate>();

	private IVSCertificate certificateState;

	private IVSQualification qualificationState;

	/**
	 * An explicit override for getReferenceDate; null means fall back to the creation date, and it
	 * is never passed to increaseState.
	 */
	private Date referenceDate;

	private IVSSignature signatureState;

	private List<IVSTimestamp> timestampStates = new ArrayList<IVSTimestamp>();

	public VSSignatureEntry(ISignatureEntry entry) {
		super(new DefaultValidationTarget(entry));
	}

	public VSSignatureEntry(ISignatureEntry entry, int state) {
		super(new DefaultValidationTarget(entry), state);
	}

	/**
	 * A copy of <code>other</code>.
	 */
	public VSSignatureEntry(IVSSignatureEntry other) {
		// The target is shared with other rather than wrapped anew.
		super(other.getValidationTarget());
		// This runs the override below, so the container entry part takes other's
		// getCreationDate(), which for a VSSignatureEntry is the derived date, and keeps it as a
		// fixed date.
		copy(other);
	}

	public void addTimestampState(IVSTimestamp timestampState) {
		// A null timestamp state is dropped rather than stored, so the list holds no nulls and
		// getTimestampDate need not check for them.
		if (timestampState == null) {
			return;
		}
		timestampStates.add(timestampState);
		increaseState(timestampState);
	}

	@Override
	protected void copy(IValidationState validationState) {
		super.copy(validationState);
		if (validationState instanceof IVSSignatureEntry) {
			IVSSignatureEntry other = (IVSSignatureEntry) validationState;
			// Sub-states are assigned directly, not through the setters, so increaseState is not
			// called for them again.
			certificateState = other.getCertificateState();
			attributeCertificateStates = new ArrayList<IVSCertificate>(other.getAttributeCertificateStates());
			timestampStates = new ArrayList<IVSTimestamp>(other.getTimestampStates());
			qualificationState = other.getQualificationState();
			signatureState = other.getSignatureState();
		}
	}

	public List<IVSCertificate> getAttributeCertificateStates() {
		return new ArrayList<IVSCertificate>(attributeCertificateStates);
	}

	public IVSCertificate getCertificateState() {
		return certificateState;
	}

	/**
	 * The creation date: the earliest valid timestamp, else the signing time the entry claims.
	 */
	@Override
	public Date getCreationDate() {
		// Example: valid timestamps at 10:00 and 11:00, an invalid one at 09:00 and a claimed
		// signing time of 08:00 give 10:00.
		if (super.getCreationDate() != null) {
			return super.getCreationDate();
		}
		Date timestampDate = getTimestampDate();
		if (timestampDate != null) {
			return timestampDate;
		}
		ISignatureEntry entry = getEntry();
		return entry == null ? null : entry.getSigningTime();
	}

	/**
	 * Where the creation date comes from: {@link #SOURCE_TIMESTAMP}, {@link #SOURCE_SIGNATURE},
	 * or null without a date.
	 */
	public String getCreationDateSource() {
		// Uses the same precedence as getCreationDate: timestamp only when no date was set and a
		// timestamp date exists; any other non-null creation date, including one set explicitly,
		// is reported as SOURCE_SIGNATURE.
		if (super.getCreationDate() == null && getTimestampDate() != null) {
			return SOURCE_TIMESTAMP;
		}
		return getCreationDate() == null ? null : SOURCE_SIGNATURE;
	}

	@Override
	public ISignatureEntry getEntry() {
		return (ISignatureEntry) super.getEntry();
	}

	public IVSQualification getQualificationState() {
		return qualificationState;
	}

	/**
	 * The date the signature is validated for: as set, else the creation date.
	 */
	public Date getReferenceDate() {
		if (referenceDate != null) {
			return referenceDate;
		}
		return getCreationDate();
	}

	public IVSSignature getSignatureState() {
		return signatureState;
	}

	/**
	 * The generation time of the earliest valid timestamp, null if none.
	 */
	protected Date getTimestampDate() {
		Date result = null;
		for (IVSTimestamp state : timestampStates) {
			// Invalid states and states without a timestamp are ignored, and a token whose info
			// cannot be read is skipped, so one broken token does not hide the others.
			if (!state.isValid() || state.getTimestamp() == null) {
				continue;
			}
			ITimestamp timestamp = state.getTimestamp();
			try {
				Date date = timestamp.getTimestampInfo() == null ? null : timestamp.getTimestampInfo().getGenTime();
				// Keeps the minimum: valid gen times 12:00, 09:30 and 11:00 end with 09:30.
				if (date != null && (result == null || date.before(result))) {
					result = date;
				}
			} catch (IOException e) {
				// not usable
			}
		}
		return result;
	}

	public List<IVSTimestamp> getTimestampStates() {
		return new ArrayList<IVSTimestamp>(timestampStates);
	}

	@Override
	public boolean isRecoverable() {
		// Only an entry whose own state is unknown can recover; then the certificate, the
		// signature and every timestamp state must each pass the base isRecoverable check, while
		// attribute certificates and the qualification are not consulted.
		if (!isUnknown()) {
			return false;
		}
		if (!isRecoverable(certificateState) || !isRecoverable(signatureState)) {
			return false;
		}
		for (IVSTimestamp state : timestampStates) {
			if (!isRecoverable(state)) {
				return false;
			}
		}
		return true;
	}

	public void setAttributeCertificateStates(List<IVSCertificate> states) {
		// Replaces the list rather than appending; unlike addTimestampState, null elements are
		// kept and passed to increaseState.
		this.attributeCertificateStates = new ArrayList<IVSCertificate>();
		if (states != null) {
			for (IVSCertificate state : states) {
				attributeCertificateStates.add(state);
				increaseState(state);
			}
		}
	}

	public void setCertificateState(IVSCertificate certificateState) {
		this.certificateState = certificateState;
		increaseState(certificateState);
	}

	/**
	 * The qualification is a review of the entry and does not change its state.
	 */
	public void setQualificationState(IVSQualification qualificationState) {
		this.qualificationState = qualificationState;
	}

	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	/**
	 * Replaces the list, then goes through addTimestampState so nulls are dropped and each state
	 * passes through increaseState.
	 */
	public void setTimestampStates(List<IVSTimestamp> states) {
		this.timestampStates = new ArrayList<IVSTimestamp>();
		if (states != null) {
			for (IVSTimestamp state : states) {
				addTimestampState(state);
			}
		}
	}

	@Override
	public String toString() {
		// Base text first, then delimited blocks for signature, certificate and each timestamp; a
		// sub-state never set prints as "null", and attribute certificates and the qualification
		// are not printed.
		StringBuilder result = new StringBuilder(super.toString());
		result.append("--- start signature state ---\n"); //$NON-NLS-1$
		result.append(indent(String.valueOf(signatureState)));
		result.append("--- end signature state ---\n"); //$NON-NLS-1$
		result.append("--- start certificate state ---\n"); //$NON-NLS-1$
		result.append(indent(String.valueOf(certificateState)));
		result.append("--- end certificate state ---\n"); //$NON-NLS-1$
		for (IVSTimestamp state : timestampStates) {
			result.append("--- start timestamp state ---\n"); //$NON-NLS-1$
			result.append(indent(String.valueOf(state)));
			result.append("--- end timestamp state ---\n"); //$NON-NLS-1$
		}
		return result.toString();
	}
}
