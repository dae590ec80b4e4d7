package de.obvara.security.standard.validation;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IValidationTarget;

/**
 * The qualification state (qualified electronic signature review) of a signature, timestamp or
 * certificate: the profile it was reviewed against, the qualified certificate information and
 * whether the algorithms were still suitable.
 */
public abstract class VSQualification extends ValidationState implements IVSQualification {

	/**
	 * Both algorithm flags start true, so a state reads as up to date until a check sets a flag to
	 * false.
	 */
	private boolean digestAlgorithmUpToDate = true;

	private IQCInfo qcInfo;

	private boolean signatureAlgorithmUpToDate = true;

	private CommonPKIProfile validityPolicyID;

	protected VSQualification(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	protected VSQualification(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

	/**
	 * The qualified certificate information; created empty on first use.
	 */
	public IQCInfo getQcInfo() {
		// Lazily created, so this getter never returns null, even after setQcInfo(null); an empty
		// QCInfo then takes the place of the null.
		if (qcInfo == null) {
			qcInfo = new QCInfo();
		}
		return qcInfo;
	}

	/**
	 * The profile the review was made against.
	 */
	public CommonPKIProfile getValidityPolicyID() {
		return validityPolicyID;
	}

	public boolean isDigestAlgorithmUpToDate() {
		return digestAlgorithmUpToDate;
	}

	public boolean isSignatureAlgorithmUpToDate() {
		return signatureAlgorithmUpToDate;
	}

	public void setDigestAlgorithmUpToDate(boolean digestAlgorithmUpToDate) {
		this.digestAlgorithmUpToDate = digestAlgorithmUpToDate;
	}

	public void setQcInfo(IQCInfo qcInfo) {
		this.qcInfo = qcInfo;
	}

	public void setSignatureAlgorithmUpToDate(boolean signatureAlgorithmUpToDate) {
		this.signatureAlgorithmUpToDate = signatureAlgorithmUpToDate;
	}

	/**
	 * None of the setters in this class raise the state; they only record review results.
	 */
	public void setValidityPolicyID(CommonPKIProfile validityPolicyID) {
		this.validityPolicyID = validityPolicyID;
	}
}
