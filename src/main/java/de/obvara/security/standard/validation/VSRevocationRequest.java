package de.obvara.security.standard.validation;

import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

/**
 * The state of one revocation request (a CRL or an OCSP response asked about a certificate),
 * with the origin the revocation information came from.
 */
public abstract class VSRevocationRequest extends ValidationState implements IVSRevocationRequest {

	private IVSCertificate certificateState;

	private IOrigin origin;

	private Date revocationDate;

	/**
	 * 0 until set, so a state without a revocation reports the unspecified reason.
	 */
	private int revocationReason = 0;

	private String revocationState;

	private IVSSignature signatureState;

	protected VSRevocationRequest(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	protected VSRevocationRequest(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

	/**
	 * true if the request could still be answered (for example by fetching the missing
	 * revocation information).
	 */
	protected abstract boolean basicIsRecoverable();

	/**
	 * The state of the certificate that signed the revocation information.
	 */
	@Override
	public IVSCertificate getCertificateState() {
		return certificateState;
	}

	/**
	 * Where the revocation information came from, null if unknown.
	 */
	@Override
	public IOrigin getOrigin() {
		return origin;
	}

	/**
	 * The result as text: the revocation state set.
	 */
	@Override
	public String getResult() {
		// Set only through setRevocationState, and null until then.
		return revocationState;
	}

	/**
	 * The date the certificate was revoked, null if it is not.
	 */
	@Override
	public Date getRevocationDate() {
		return revocationDate;
	}

	/**
	 * The CRLReason code of a revocation (0 unspecified).
	 */
	@Override
	public int getRevocationReason() {
		return revocationReason;
	}

	/**
	 * The state of the signature of the revocation information.
	 */
	@Override
	public IVSSignature getSignatureState() {
		return signatureState;
	}

	@Override
	public boolean isRecoverable() {
		// A valid request is never recoverable; only a request that is not valid asks the
		// subclass.
		if (isValid()) {
			return false;
		}
		return basicIsRecoverable();
	}

	/**
	 * Only the certificate and signature setters raise this state; origin, date, reason and result
	 * text are recorded without affecting it.
	 */
	public void setCertificateState(IVSCertificate certificateState) {
		this.certificateState = certificateState;
		increaseState(certificateState);
	}

	public void setOrigin(IOrigin origin) {
		this.origin = origin;
	}

	public void setRevocationDate(Date revocationDate) {
		this.revocationDate = revocationDate;
	}

	public void setRevocationReason(int revocationReason) {
		this.revocationReason = revocationReason;
	}

	/**
	 * Set the result as text ("good", "revoked", "unknown").
	 */
	public void setRevocationState(String revocationState) {
		// The text is stored as given and is not checked against the listed values.
		this.revocationState = revocationState;
	}

	public void setSignatureState(IVSSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}
}
