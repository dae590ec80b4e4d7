/*
 * Packs revocation data into a RevocationInfoArchival attribute. Every CRL of the validation data
 * is re-parsed from its encoding and added. Then every OCSP response's encoding is wrapped as
 * id-pkix-ocsp-basic response bytes inside an OCSPResponse with a successful status. A failure in
 * either loop aborts the whole attribute.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.attr.AttributeRevocationInfoArchival;
import de.obvara.asn1.cms.attr.RevocationInfoArchival;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.CRLException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;

/**
 * Create a RevocationInfoArchival attribute and add it to the resulting CMS.
 * 
 */
public class AttributeRevocationInfoArchivalProvider extends
		CommonRevocationInfoAttributeProvider {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected Attribute createAttribute(IExtendedValidationData data)
			throws IOException {
		AttributeRevocationInfoArchival attribute = AttributeRevocationInfoArchival.FACTORY
				.createNew();
		RevocationInfoArchival revocationInfoArchival = RevocationInfoArchival.FACTORY
				.createNew();

		// A CRLException from any CRL stops the loop and is rethrown as an IOException with a
		// localized message, keeping the original as its cause.
		try {
			for (IX509CRL crl : data.getCRLs()) {
				ASN1Primitive certificateList = ASN1Tools.create(crl
						.getEncoded());
				revocationInfoArchival.addCRL(certificateList);
			}
		} catch (CRLException e) {
			String msg = Msg.getString(
					"AttributeOCSPProvider.ErrorParsingOCSPResponse", //$NON-NLS-1$
					new Object[] {});
			throw new IOException(msg, e);
		}

		try {
			for (IOCSPResponse response : data.getOCSPResponses()) {
				// The stored encoding is placed into the response octets without being parsed.
				ResponseBytes rb = new ResponseBytes(new ASN1ObjectIdentifier(
						"1.3.6.1.5.5.7.48.1.1"), new DEROctetString(
						response.getEncoded()));
				// Status 0 marks the rebuilt response as successful, as the OCSP standard requires
				// when response bytes are present.
				OCSPResponse ocspResp = new OCSPResponse(
						new OCSPResponseStatus(0), rb);
				revocationInfoArchival.addOCSP(ocspResp);
			}
		} catch (IOException e) {
			// IOExceptions from encoding the responses are rewrapped with the localized message,
			// keeping the original as the cause.
			String msg = Msg.getString(
					"AttributeOCSPProvider.ErrorParsingOCSPResponse", //$NON-NLS-1$
					new Object[] {});
			throw new IOException(msg, e);
		}

		attribute.setRevocationInfoArchival(revocationInfoArchival);
		return attribute;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
