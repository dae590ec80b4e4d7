/*
 * Decodes the revocation-info-archival attribute into CRLs and OCSP responses. The raw Attribute
 * is parsed by the ASN.1 factory, and each CertificateList becomes an X509CRL. Each full
 * OCSPResponse is unwrapped to its BasicOCSPResponse, then wrapped first in Bouncy Castle's
 * BasicOCSPResp and then in the package's own OCSPResponse class. Both arrays go into one
 * RevocationInfoArchivalAttribute.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeRevocationInfoArchival;
import de.obvara.asn1.cms.attr.RevocationInfoArchival;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IRevocationInfoArchivalAttribute;
import de.obvara.security.signature.attribute.impl.RevocationInfoArchivalAttribute;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class RevocationInfoArchivalAttributeDecoder implements IAttributeDecoder {

	public IRevocationInfoArchivalAttribute decodeAttribute(Object o)
			throws IOException {
		Attribute attr = (Attribute) o;
		AttributeRevocationInfoArchival aria = (AttributeRevocationInfoArchival) AttributeRevocationInfoArchival.FACTORY
				.create(attr);
		// Returns null when either the parsed attribute or its archival content is absent.
		if ((aria == null) || (aria.getRevocationInfoArchival() == null))
			return null;
		RevocationInfoArchival ria = aria.getRevocationInfoArchival();
		IX509CRL[] crls = getCRLs(ria);
		IOCSPResponse[] responses = getOCSPs(ria);
		return new RevocationInfoArchivalAttribute(crls, responses);
	}

	private IX509CRL[] getCRLs(RevocationInfoArchival ria) throws IOException {
		List<IX509CRL> result = new ArrayList();
		List crls = ria.getCRLs();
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
	 * Unlike in the revocation-values decoder, the entries here are full OCSPResponse structures,
	 * and their response bytes must be opened to reach the basic response. Responses with any
	 * other status are dropped without an error, so the returned array can be shorter than the
	 * input list.
	 */
	private IOCSPResponse[] getOCSPs(RevocationInfoArchival ria) {
		List<IOCSPResponse> result = new ArrayList();
		List responses = ria.getOCSPs();
		for (Iterator iter = responses.iterator(); iter.hasNext();) {
			OCSPResponse response = (OCSPResponse) iter.next();
			// only successful responses (status 0) carry response bytes
			if (response.getResponseStatus().getValue().intValue() == 0) {
				org.bouncycastle.asn1.ocsp.ResponseBytes respBytes = response
						.getResponseBytes();
				org.bouncycastle.asn1.ASN1OctetString octet = respBytes
						.getResponse();
				// The octets of the response bytes hold the encoded BasicOCSPResponse, which
				// getInstance parses here.
				byte[] encoded = octet.getOctets();
				BasicOCSPResponse bcRes = BasicOCSPResponse
						.getInstance(encoded);
				IOCSPResponse bResponse = new de.obvara.security.ocsp.common.OCSPResponse(
						new BasicOCSPResp(bcRes));
				result.add(bResponse);
			}
		}
		return result.toArray(new IOCSPResponse[result.size()]);
	}

	public String getOID() {
		return "1.2.840.113583.1.1.8";
	}

}
