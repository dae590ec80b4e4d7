/*
 * Reports the RSA key behind a signature: its algorithm name and its modulus length in bits as the
 * key size, parsing the key's encoding on first use and caching the result for later calls.
 */
package de.obvara.security.standard.validation.commonpki;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RSASignatureAlgorithmInfo implements ISignatureAlgorithmInfo {

	private PublicKey publicKey;

	private RSAPublicKeyStructure rsaKey;

	public RSASignatureAlgorithmInfo(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public String getAlgorithmName() {
		return "RSA";
	}

	public int getKeySize() throws IOException {
		return getRSAKey().getModulus().bitLength();
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * getEncoded yields the SubjectPublicKeyInfo, whose bit string holds the RSA key sequence;
	 * that is re-encoded and parsed again to reach the modulus, so a 2048-bit modulus gives
	 * getKeySize 2048.
	 */
	protected RSAPublicKeyStructure getRSAKey() throws IOException {
		if (rsaKey == null) {
			ByteArrayInputStream in1 = new ByteArrayInputStream(
					getPublicKey().getEncoded());
			ASN1InputStream in2 = new ASN1InputStream(in1);
			SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo
					.getInstance(in2.readObject());
			in1 = new ByteArrayInputStream(subjectPublicKeyInfo.getPublicKey()
					.getEncoded());
			in2 = new ASN1InputStream(in1);
			rsaKey = RSAPublicKeyStructure.getInstance(in2.readObject());
		}
		return rsaKey;
	}
}
