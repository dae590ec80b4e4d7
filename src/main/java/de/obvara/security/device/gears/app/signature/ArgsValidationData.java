/*
 * Supplies validation data from an IArgs map, whose keys "certificates", "crls" and
 * "ocspResponses" each hold a list of Base64 strings. GearsSigner builds one from the
 * "validationData" property of a returned signature document. Each getter decodes and parses its
 * list again on every call. A missing key yields an empty array, not null.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class ArgsValidationData implements IExtendedValidationData {

	private IArgs args;

	public ArgsValidationData(IArgs args) {
		this.args = args;
	}

	public IX509PublicKeyCertificate[] getCertificates() {
		List<String> certs = ArgTools.getList(args, "certificates", null);
		if (certs == null) {
			return new IX509PublicKeyCertificate[0];
		}
		// Each string is Base64-decoded and parsed as one certificate. Invalid Base64 throws
		// IllegalArgumentException. A parse or stream error is rethrown unchecked, so one bad
		// entry aborts the whole array.
		return certs.stream().map(s -> Base64.getDecoder().decode(s))
				.map(bs -> {
					try (InputStream is = new ByteArrayInputStream(bs)) {
						return X509CertificateFactory.get()
								.createPublicKeyCertificate(is);
					} catch (IOException | CertificateException e) {
						throw new RuntimeException(e);
					}
				}).toArray(IX509PublicKeyCertificate[]::new);
	}

	public IX509CRL[] getCRLs() {
		List<String> list = ArgTools.getList(args, "crls", null);
		if (list == null) {
			return new IX509CRL[0];
		}
		// Same decoding as the certificates, with each entry parsed as a CRL; one bad entry throws
		// for the whole list.
		return list.stream().map(s -> Base64.getDecoder().decode(s))
				.map(bs -> {
					try (InputStream is = new ByteArrayInputStream(bs)) {
						return X509CertificateFactory.get().createCRL(is);
					} catch (IOException | CRLException e) {
						throw new RuntimeException(e);
					}
				}).toArray(IX509CRL[]::new);
	}

	public IOCSPResponse[] getOCSPResponses() {
		List<String> list = ArgTools.getList(args, "ocspResponses", null);
		if (list == null) {
			return new IOCSPResponse[0];
		}
		// Each entry holds an encoded BasicOCSPResponse structure. It is wrapped first in
		// BouncyCastle's BasicOCSPResp and then in an OCSPResponse. Malformed bytes throw
		// unchecked from the parser.
		return list.stream().map(s -> Base64.getDecoder().decode(s))
				.map(bs -> BasicOCSPResponse.getInstance(bs))
				.map(resp -> new OCSPResponse(new BasicOCSPResp(resp)))
				.toArray(IOCSPResponse[]::new);
	}

}
