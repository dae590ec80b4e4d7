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
import org.bouncycastle.asn1.DERPrintableString;

/**
 * Handles the Common PKI ICCSN extension (the serial number of the smartcard holding the key).
 * <p>
 * A decodable critical extension is marked as handled (removed from the critical
 * extensions); an undecodable one invalidates the certificate.
 */
public class CertificateICCSNChecker implements ICertificateChecker {

	/**
	 * This is compared as a string with the entries of criticalExtensions, so it must keep this
	 * dotted form.
	 */
	public static final String OID = "1.3.36.8.3.11"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificateICCSNChecker() {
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
			// getString forces decoding as a PrintableString. Any other value throws and
			// invalidates the certificate. The serial number itself is discarded.
			DERPrintableString.getInstance(value).getString();
			// A null set means no critical extensions are tracked, so the extension is only
			// checked.
			if (criticalExtensions != null) {
				criticalExtensions.remove(OID);
			}
		} catch (Exception e) {
			state.increaseState(IValidationState.STATE_INVALID);
			state.addMessage(ValidationMessage.createError(Msg.getString(
					"CertificateICCSNChecker.ErrorDecoding", new Object[] { OID }), e)); //$NON-NLS-1$
		}
	}

}
