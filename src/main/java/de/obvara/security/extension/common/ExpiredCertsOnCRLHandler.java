package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

/**
 * Evaluate the ExpiredCertsOnCRL extension
 * 
 * 
 */
public class ExpiredCertsOnCRLHandler extends CommonX509ExtensionHandler {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A single formatter is shared by all instances; it uses the default locale and time zone.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	public String getLabel() {
		return Msg.getString("ExpiredCertsOnCRLHandler.Label");
	}

	public String getOID() {
		return "2.5.29.60";
	}

	public String getStringValue(X509Extension ext) throws IOException {
		ASN1GeneralizedTime genTime = ASN1GeneralizedTime
				.getInstance(CertificateTools.getExtensionValue(ext, getOID()));
		if (genTime == null) {
			return null;
		}

		Date date;
		try {
			date = genTime.getDate();
		} catch (ParseException e) {
			// If the time cannot be converted to a Date, the superclass's generic rendering is
			// used instead.
			return super.getStringValue(ext);
		}
		if (date == null) {
			return super.getStringValue(ext);
		}

		String ds = DATE_FORMAT.format(date);
		// The formatted date is passed as the argument of the Description message.
		return Msg.getString("ExpiredCertsOnCRLHandler.Description", ds);
	}
}
