/*
 * Holds the outcome of validating one X.509 certificate, split into sub-states for path,
 * signature, validity period, CRL, OCSP and qualified-certificate status, plus a reference date.
 * Setters store a sub-state and pass it to the inherited increaseState. Several getters fall back
 * when their own field is null: they ask the state that the attached path keeps for the same
 * certificate. A state built outside a path can therefore borrow results already recorded there.
 * The static factories build states with severity 3 and one message, and isRecoverable checks the
 * six sub-states in turn.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSQCState;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessage;

import java.util.Date;
import java.util.Set;

public class VSCertificate extends ValidationState implements IVSCertificate {

	/**
	 * Delegates with a null certificate, so the new state has no validation target and the message
	 * is wrapped as an error.
	 */
	static public IVSCertificate createInvalid(IMessage message) {
		return createInvalid(null, message);
	}

	static public IVSCertificate createInvalid(IValidationMessage message) {
		// The cast selects the IVTCertificate constructor, since a bare null could match both
		// two-argument constructors; the message is added as given, without wrapping.
		VSCertificate result = new VSCertificate(
				(IVTCertificate) null, 3);
		result.addMessage(message);
		return result;
	}

	static public IVSCertificate createInvalid(IX509Certificate cert,
			IMessage message) {
		VSCertificate result = new VSCertificate(cert, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSCertificate createInvalid(IX509Certificate cert,
			IValidationMessage message) {
		VSCertificate result = new VSCertificate(cert, 3);
		result.addMessage(message);
		return result;
	}

	static public IVSCertificate createInvalid(IX509Certificate cert,
			String message) {
		VSCertificate result = new VSCertificate(cert, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public IVSCertificate createInvalid(String message) {
		return createInvalid(null, message);
	}

	/**
	 * Path that getStateFromPath searches for the entry of the same certificate; this field itself
	 * is read directly and never through a fallback.
	 */
	private IVSCertificatePath certificatePathState;

	private IVSOCSP ocspState;

	private IVSCRL crlState;

	private IVSSignature signatureState;

	private IVSQCState qcState;

	/**
	 * setReferenceDate stores this without calling increaseState, unlike the setters of the
	 * sub-states.
	 */
	private Date referenceDate;

	private IValidationState validityPeriodState;

	public VSCertificate(IVSCertificate state) {
		super(state);
	}

	public VSCertificate(IVTCertificate validationTarget) {
		super(validationTarget);
	}

	public VSCertificate(IVTCertificate validationTarget, int severity) {
		super(validationTarget, severity);
	}

	public VSCertificate(IX509Certificate certificate) {
		// A null certificate yields a null validation target, which makes getX509Certificate and
		// getStateFromPath return null.
		super(certificate == null ? null : new VTCertificate(certificate));
	}

	public VSCertificate(IX509Certificate certificate, int severity) {
		super(certificate == null ? null : new VTCertificate(certificate),
				severity);
	}

	@Override
	protected void copy(IValidationState state) {
		super.copy(state);
		// When the source is itself a VSCertificate, its getters already apply the path fallback,
		// so values it borrows from its path are stored here as own fields.
		IVSCertificate _state = (IVSCertificate) state;
		certificatePathState = _state.getCertificatePathState();
		crlState = _state.getCRLState();
		ocspState = _state.getOCSPState();
		qcState = _state.getQcState();
		signatureState = _state.getSignatureState();
		validityPeriodState = _state.getValidityPeriodState();
	}

	@Override
	public Set getAdditionalInfoObjects() {
		// An empty set from the base class counts as missing and is replaced by the set of the
		// path's entry for this certificate, if there is one; a non-empty own set always wins.
		Set encodings = super.getAdditionalInfoObjects();
		if (encodings.isEmpty()) {
			IVSCertificate parentState = getStateFromPath();
			if (parentState != null) {
				return parentState.getAdditionalInfoObjects();
			}
		}
		return encodings;
	}

	@Override
	public IVSCertificatePath getCertificatePathState() {
		return certificatePathState;
	}

	/**
	 * @see IVSCertificate#getCRLState()
	 */
	@Override
	public IVSCRL getCRLState() {
		// The OCSP, QC, reference date and validity getters use the same fallback. For example, if
		// this state has no CRL state but its path maps its certificate to another state S, then
		// S's CRL state is returned, and S may in turn consult its own path.
		if (crlState == null) {
			IVSCertificate parentState = getStateFromPath();
			if (parentState != null) {
				return parentState.getCRLState();
			}
		}
		return crlState;
	}

	/**
	 * @see IVSCertificate#getOCSPState()
	 */
	@Override
	public IVSOCSP getOCSPState() {
		if (ocspState == null) {
			IVSCertificate parentState = getStateFromPath();
			if (parentState != null) {
				return parentState.getOCSPState();
			}
		}
		return ocspState;
	}

	@Override
	public IVSQCState getQcState() {
		if (qcState == null) {
			IVSCertificate parentState = getStateFromPath();
			if (parentState != null) {
				return parentState.getQcState();
			}
		}
		return qcState;
	}

	@Override
	public Date getReferenceDate() {
		if (referenceDate == null) {
			IVSCertificate parentState = getStateFromPath();
			if (parentState != null) {
				return parentState.getReferenceDate();
			}
		}
		return referenceDate;
	}

	/**
	 * @see IVSCertificate#getSignatureState()
	 */
	@Override
	public IVSSignature getSignatureState() {
		if (signatureState == null) {
			// Unlike the other fallbacks, this one never returns null: if neither this state nor
			// the path entry has a signature state, a fresh VSSignature without digest is built on
			// each call and not stored.
			IVSSignature result = null;
			IVSCertificate parentState = getStateFromPath();
			if (parentState != null) {
				result = parentState.getSignatureState();
			}
			if (result == null) {
				result = new VSSignature((IDigest) null);
			}
			return result;
		}
		return signatureState;
	}

	/**
	 * Returns the entry the path state keeps for this certificate. Every fallback getter depends
	 * on it, so it returns null when either the path or the target is missing, or when the path
	 * keeps this same state.
	 */
	protected IVSCertificate getStateFromPath() {
		if (getCertificatePathState() == null) {
			return null;
		}
		if (getValidationTarget() == null) {
			return null;
		}
		IVSCertificate result = getCertificatePathState().getCertificateState(
				getX509Certificate());
		return result == this ? null : result;
	}

	@Override
	public ITrustBase getTrustBase() {
		if (getCertificatePathState() == null) {
			return null;
		}
		return getCertificatePathState().getTrustBase();
	}

	/**
	 * @see IVSCertificate#getValidityPeriodState()
	 */
	@Override
	public IValidationState getValidityPeriodState() {
		if (validityPeriodState == null) {
			IVSCertificate parentState = getStateFromPath();
			if (parentState != null) {
				return parentState.getValidityPeriodState();
			}
			// Only reached when there is no path entry. The default state is cached in the field,
			// so later calls return the same object, while a borrowed period state is never
			// cached.
			validityPeriodState = new DefaultValidationState();
		}
		return validityPeriodState;
	}

	@Override
	public IX509Certificate getX509Certificate() {
		if (getValidationTarget() == null) {
			return null;
		}
		// The target's implementation is cast to IX509Certificate, which holds for targets built
		// by the certificate constructors through VTCertificate.
		return (IX509Certificate) getValidationTarget().getImpl();
	}

	@Override
	public boolean isRecoverable() {
		// Recoverable only when this state is unknown and each sub-state, read through the
		// fallback getters, passes the inherited isRecoverable check; the first failure ends the
		// check.
		if (!isUnknown()) {
			return false;
		}
		if (!isRecoverable(getSignatureState())) {
			return false;
		}
		if (!isRecoverable(getValidityPeriodState())) {
			return false;
		}
		if (!isRecoverable(getCertificatePathState())) {
			return false;
		}
		if (!isRecoverable(getOCSPState())) {
			return false;
		}
		if (!isRecoverable(getCRLState())) {
			return false;
		}
		if (!isRecoverable(getQcState())) {
			return false;
		}
		return true;
	}

	public void setCertificatePathState(IVSCertificatePath certificatePathState) {
		this.certificatePathState = certificatePathState;
		increaseState(certificatePathState);
	}

	public void setCRLState(IVSCRL crlState) {
		this.crlState = crlState;
		increaseState(crlState);
	}

	public void setOCSPState(IVSOCSP value) {
		ocspState = value;
		increaseState(ocspState);
	}

	public void setQcState(IVSQCState qcState) {
		this.qcState = qcState;
		// The argument must be non-null because its severity is read. Only a QC state with
		// severity 0 is passed to increaseState; any other is stored but not passed on.
		if (qcState.getSeverity() == 0) {
			increaseState(qcState);
		}
	}

	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

	public void setValidityPeriodState(IValidationState validityPeriodState) {
		this.validityPeriodState = validityPeriodState;
		increaseState(validityPeriodState);
		// Besides increaseState, the period state's messages are copied into this state, so a null
		// argument fails here.
		addMessages(validityPeriodState.getMessages());
	}

	@Override
	public String toString() {
		// Prints the raw fields, not the fallback getters, so sub-states borrowed from the path
		// show as null.
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("--- start Path state ---\n");
		sb.append(indent(String.valueOf(certificatePathState)));
		sb.append("--- end Path state ---\n");
		sb.append("--- start signature state ---\n");
		sb.append(indent(String.valueOf(signatureState)));
		sb.append("--- end signature state ---\n");
		sb.append("--- start validity period state ---\n");
		sb.append(indent(String.valueOf(validityPeriodState)));
		sb.append("--- end validity period state ---\n");
		sb.append("--- start CRL state ---\n");
		sb.append(indent(String.valueOf(crlState)));
		sb.append("--- end CRL state ---\n");
		sb.append("--- start OCSP state ---\n");
		sb.append(indent(String.valueOf(ocspState)));
		sb.append("--- end OCSP state ---\n");
		sb.append("--- start QC state ---\n");
		sb.append(indent(String.valueOf(qcState)));
		sb.append("--- end QC state ---\n");
		return sb.toString();
	}
}
