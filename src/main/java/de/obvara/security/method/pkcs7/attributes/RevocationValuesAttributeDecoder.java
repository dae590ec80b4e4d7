/*
 * Decodes the revocation-values attribute into a RevocationValuesAttribute that holds CRLs and
 * OCSP responses. After the ASN.1 factory parses the raw Attribute, each CertificateList is
 * wrapped as an X509CRL. Each BasicOCSPResponse is wrapped first in Bouncy Castle's BasicOCSPResp
 * and then in the package's own OCSPResponse.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeRevocationValues;
import de.obvara.asn1.cms.attr.RevocationValues;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.impl.RevocationValuesAttribute;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class RevocationValuesAttributeDecoder implements IAttributeDecoder {

	public IRevocationValuesAttribute decodeAttribute(Object o)
			throws IOException {
		Attribute attr = (Attribute) o;
		AttributeRevocationValues arv = (AttributeRevocationValues) AttributeRevocationValues.FACTORY
				.create(attr);
		// A missing parse result or missing RevocationValues yields null. Lists that are present
		// but empty yield an attribute with two empty arrays.
		if ((arv == null) || (arv.getRevocationValues() == null))
			return null;
		RevocationValues rv = arv.getRevocationValues();
		IX509CRL[] crls = getCRLs(rv);
		IOCSPResponse[] responses = getOCSPs(rv);
		return new RevocationValuesAttribute(crls, responses);
	}

	private IX509CRL[] getCRLs(RevocationValues revocationValues)
			throws IOException {
		List<IX509CRL> result = new ArrayList();
		List crls = revocationValues.getCRLs();
		for (Iterator iter = crls.iterator(); iter.hasNext();) {
			CertificateList certList = (CertificateList) iter.next();
			try {
				IX509CRL crl = new X509CRL(certList);
				result.add(crl);
			} catch (CRLException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		return result.toArray(new IX509CRL[result.size()]);
	}

	/**
	 * The list already holds BasicOCSPResponse values. Unlike the archival decoder, there is no
	 * status check and no unwrapping of response bytes, and every entry is kept.
	 */
	private IOCSPResponse[] getOCSPs(RevocationValues revocationValues) {
		List<IOCSPResponse> result = new ArrayList();
		List responses = revocationValues.getOCSPs();
		for (Iterator iter = responses.iterator(); iter.hasNext();) {
			BasicOCSPResponse response = (BasicOCSPResponse) iter.next();
			IOCSPResponse bResponse = new OCSPResponse(new BasicOCSPResp(
					response));
			result.add(bResponse);
		}
		return result.toArray(new IOCSPResponse[result.size()]);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.24";
	}
}
