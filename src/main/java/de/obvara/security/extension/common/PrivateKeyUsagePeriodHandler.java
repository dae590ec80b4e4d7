/*
 * Renders the private key usage period extension as text, with a line for each bound that is
 * present, formatted as a localized date-time. The extension is fetched by this handler's OID
 * through CertificateTools, and an absent extension yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.text.ParseException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;

/**
 * Evaluate the private key usage period extension (2.5.29.16).
 */
public class PrivateKeyUsagePeriodHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("PrivateKeyUsagePeriodHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.16"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		PrivateKeyUsagePeriod period = PrivateKeyUsagePeriod.getInstance(value);
		StringBuilder sb = new StringBuilder();
		try {
			// Either bound may be missing. Each present bound uses the default locale's date-time
			// style, so the output varies by machine settings.
			if (period.getNotBefore() != null) {
				sb.append("Not before: ").append(DateFormat.getDateTimeInstance().format(period.getNotBefore().getDate())) //$NON-NLS-1$
						.append(StringTools.LS);
			}
			if (period.getNotAfter() != null) {
				sb.append("Not after: ").append(DateFormat.getDateTimeInstance().format(period.getNotAfter().getDate())) //$NON-NLS-1$
						.append(StringTools.LS);
			}
		} catch (ParseException e) {
			// Malformed GeneralizedTime text raises ParseException, rethrown as IOException; a bad
			// notAfter therefore also discards an already formatted notBefore.
			throw new IOException(e);
		}
		// If neither bound is present, the result is an empty string, not null.
		return sb.toString();
	}
}
