/*
 * Records one CRL check of a certificate: the CRL itself is the validation target, beside an
 * optional location and a positive-statement flag. setCRL replaces the target, so getCRL and
 * basicIsRecoverable always follow the latest CRL; setResult simply stores its text as the
 * revocation state.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IValidationTarget;

/**
 * The state of checking a certificate against one CRL.
 */
public class VSCRLRequest extends VSRevocationRequest implements IVSCRLRequest {

	private boolean positiveStatement;

	private String url;

	public VSCRLRequest() {
		super((IValidationTarget) null);
	}

	public VSCRLRequest(IX509CRL crl) {
		super(new DefaultValidationTarget(crl));
	}

	public VSCRLRequest(IX509CRL crl, int state) {
		super(new DefaultValidationTarget(crl), state);
	}

	/**
	 * Recoverable while no CRL was found.
	 */
	@Override
	protected boolean basicIsRecoverable() {
		// A request that already holds a CRL never counts as recoverable, even if it failed; the
		// inherited isRecoverable also answers false once the request is valid.
		return getCRL() == null;
	}

	@Override
	public IX509CRL getCRL() {
		if (getValidationTarget() == null) {
			return null;
		}
		return (IX509CRL) getValidationTarget().getImpl();
	}

	/**
	 * The location the CRL was fetched from: as set, else the origin's label.
	 */
	@Override
	public String getUrl() {
		if (url != null) {
			return url;
		}
		return getOrigin() == null ? null : getOrigin().getLabel();
	}

	@Override
	public boolean hasPositiveStatement() {
		return positiveStatement;
	}

	/**
	 * setCRL(null) still installs a target, but one wrapping null, so getCRL returns null and the
	 * request counts as recoverable again.
	 */
	public void setCRL(IX509CRL crl) {
		setValidationTarget(new DefaultValidationTarget(crl));
	}

	public void setPositiveStatement(boolean positiveStatement) {
		this.positiveStatement = positiveStatement;
	}

	public void setResult(String result) {
		setRevocationState(result);
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
