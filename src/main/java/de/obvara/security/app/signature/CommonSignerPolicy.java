/*
 * Validates a signer by looking only at the first certificate of its path. validate collects
 * notices from a weak-algorithm check against a CommonPKIProfile. When isCheckSignerCertificate
 * allows it, validate also adds the notices from a CertificateValidator run. Subclasses can change
 * the profile or turn the certificate check off.
 */
package de.obvara.security.app.signature;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.CommonSecurityApplicationPolicy;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificateValidator;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

public class CommonSignerPolicy extends CommonSecurityApplicationPolicy<ISigner> {

	protected IValidationResult checkForWeakAlgorithm(ISigner signer) {
		CommonPKIProfile pkiProfile = getCommonPKIProfile();
		IX509PublicKeyCertificate[] certificatePath = signer
				.getCertificatePath();
		IX509PublicKeyCertificate signerCertificate = null;
		// A null or empty path skips the check, and null is returned instead of a result.
		if ((certificatePath != null) && (certificatePath.length > 0)) {
			signerCertificate = certificatePath[0];
			return AlgorithmTools.checkForWeakSignatureAlgorithm(pkiProfile,
					signerCertificate);
		}
		return null;
	}

	protected IValidationResult checkSignerCertificate(ISigner signer) {
		CertificateValidator validator = new CertificateValidator();
		IX509PublicKeyCertificate[] certificatePath = signer
				.getCertificatePath();
		IX509PublicKeyCertificate signerCertificate = null;
		if ((certificatePath != null) && (certificatePath.length > 0)) {
			signerCertificate = certificatePath[0];
			// A new CertificateValidator is created for every call, so no state is carried between
			// signers.
			return validator.validate(signerCertificate);
		}
		return null;
	}

	protected CommonPKIProfile getCommonPKIProfile() {
		// The QES_SigG profile is used by default; override this to judge algorithms against
		// another profile.
		return CommonPKIProfile.QES_SigG;
	}

	/**
	 * @return true IFF the certificates of the signer is to be checked.
	 */
	protected boolean isCheckSignerCertificate() {
		return true;
	}

	@Override
	public IValidationResult validate(ISigner signer) {
		ValidationResult result = new ValidationResult(signer);
		result.addNotices(checkForWeakAlgorithm(signer));
		// The algorithm check always runs; the certificate check is skipped when a subclass
		// returns false here.
		if (isCheckSignerCertificate()) {
			result.addNotices(checkSignerCertificate(signer));
		}
		return result;
	}

}
