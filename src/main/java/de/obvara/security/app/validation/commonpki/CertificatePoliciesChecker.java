package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.Set;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CertificatePolicies;

/**
 * Handles the certificate policies extension; the policies themselves are processed by the path validator.
 * <p>
 * A decodable critical extension is marked as handled (removed from the critical
 * extensions); an undecodable one invalidates the certificate.
 */
public class CertificatePoliciesChecker implements ICertificateChecker {

	/**
	 * This is compared as a string with the entries of criticalExtensions, so it must keep this
	 * dotted form.
	 */
	public static final String OID = "2.5.29.32"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificatePoliciesChecker() {
		super();
	}

	@Override
	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters parameters, Set<String> criticalExtensions,
			VSCertificate state) {
		// With the extension absent there is nothing to check, and criticalExtensions and state
		// stay untouched.
		if (certificate.getExtensionValue(OID) == null) {
			return;
		}
		try {
			ASN1Primitive value = CertificateTools.getExtensionValue(certificate, OID);
			// The value is only decoded here, and its contents are left to the path validator. Any
			// exception counts as undecodable.
			CertificatePolicies.getInstance(value);
			// A null set means no critical extensions are tracked, so the extension is only
			// checked.
			if (criticalExtensions != null) {
				criticalExtensions.remove(OID);
			}
		} catch (Exception e) {
			state.increaseState(IValidationState.STATE_INVALID);
			state.addMessage(ValidationMessage.createError(Msg.getString(
					"CertificatePoliciesChecker.ErrorDecoding", new Object[] { OID }), e)); //$NON-NLS-1$
		}
	}

}
