/*
 * Renders the date of certificate generation extension as a localized date-time string. The
 * extension is fetched by this handler's OID through CertificateTools, and an absent extension
 * yields null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.text.ParseException;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Evaluate the date of certificate generation (Common PKI) extension (1.3.36.8.3.1).
 */
public class DateOfCertGenHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("DateOfCertGenHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.36.8.3.1"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		if (value == null) {
			return null;
		}
		try {
			// The value must be a GeneralizedTime. It is formatted in the default locale's
			// date-time style, so the same extension reads differently on differently configured
			// machines.
			return DateFormat.getDateTimeInstance().format(ASN1GeneralizedTime.getInstance(value).getDate());
		} catch (ParseException e) {
			// getDate declares ParseException for malformed time text, and it is wrapped so that
			// callers see only the declared IOException.
			throw new IOException(e);
		}
	}
}
