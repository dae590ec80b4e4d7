/*
 * Re-parses an OCSP response's encoding as a BouncyCastle BasicOCSPResp, so that callers can reach
 * the single responses and the responder id.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.ocsp.IOCSPResponse;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class ReportBuilderTools {
	public static BasicOCSPResp getBasicOCSPResponse(IOCSPResponse resp)
			throws BuilderException {
		try {
			// The first ASN.1 object read from the encoding is handed to
			// BasicOCSPResponse.getInstance, and any IOException on the way becomes a
			// BuilderException.
			byte[] originResponse = resp.getEncoded();

			BasicOCSPResponse basic = BasicOCSPResponse
					.getInstance(new ASN1InputStream(originResponse)
							.readObject());
			BasicOCSPResp basicOCSPResponse = new BasicOCSPResp(basic);
			return basicOCSPResponse;
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}
}
