/*
 * Converts the revocation information carried in a CMS SignedData into the library's CRL and OCSP
 * response types. A null RevocationInfoChoices is allowed and yields empty arrays from both
 * getters. Each getter builds a new array on every call, with no caching.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.OCSPRevocationInfo;
import de.obvara.asn1.cms.OtherRevocationInfoFormat;
import de.obvara.asn1.cms.RevocationInfoChoices;
import de.obvara.asn1.x509.crl.CertificateList;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class RevocationInfos {
	private final RevocationInfoChoices choices;

	public RevocationInfos(RevocationInfoChoices choices) {
		this.choices = choices;
	}

	/**
	 * 
	 * @return All X509CRLs found in this RevocationInfos object.
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public IX509CRL[] getCRLs() throws IOException {
		if (choices == null) {
			return new IX509CRL[0];
		}

		List<IX509CRL> ret = new ArrayList<>();
		// The raw cast only relabels the element type; each CertificateList is wrapped, and the
		// first CRLException aborts the whole call as an IOException.
		for (CertificateList cl : (List<CertificateList>) (List) choices.getCertificateLists()) {
			try {
				ret.add(new X509CRL(cl));
			} catch (CRLException e) {
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}

		return ret.toArray(new IX509CRL[ret.size()]);
	}

	/**
	 * 
	 * @return All IOCSPResponses found in this RevocationInfos object.
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public IOCSPResponse[] getOCSPResponses() throws IOException {
		if (choices == null) {
			return new IOCSPResponse[0];
		}

		List<IOCSPResponse> ret = new ArrayList<>();

		// Only OCSPRevocationInfo entries are converted; any other revocation format is skipped
		// without notice.
		for (OtherRevocationInfoFormat o : (List<OtherRevocationInfoFormat>) (List) choices.getOtherRevocationInfo()) {
			if (o instanceof OCSPRevocationInfo) {
				OCSPResponse ocspResponse = ((OCSPRevocationInfo) o).getOCSPResponse();
				OCSPResponseStatus rStatus = ocspResponse.getResponseStatus();
				// only successful responses carry response bytes
				if (rStatus.getValue().intValue() == 0) {
					// The response bytes hold a DER BasicOCSPResponse in an octet string, which is
					// decoded with BouncyCastle and wrapped in the library's own OCSP response
					// type.
					ResponseBytes bytes = ocspResponse.getResponseBytes();
					ASN1OctetString response = bytes.getResponse();
					byte[] ocspBasicResponse = response.getOctets();
					BasicOCSPResp basicOCSPResp = new BasicOCSPResp(
							BasicOCSPResponse.getInstance(ocspBasicResponse));
					ret.add(new de.obvara.security.ocsp.common.OCSPResponse(basicOCSPResp));
				}
			}
		}

		return ret.toArray(new IOCSPResponse[ret.size()]);
	}
}
