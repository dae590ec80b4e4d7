// Stand-in helper for the local remote-signer servers: builds the PKCS#7/CMS SignedData answers (BouncyCastle ASN.1).
package standin;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Encodes CMS SignedData structures (detached, no content): certificates only, or one SignerInfo
 * carrying a signature value made elsewhere.
 */
public final class CmsTools {

	private CmsTools() {
	}

	/**
	 * A degenerate SignedData carrying only the certificates.
	 */
	public static byte[] certificatesOnly(X509Certificate... certificates) throws GeneralSecurityException {
		return signedData(null, certificates);
	}

	/**
	 * A detached SignedData with one SignerInfo for the first certificate.
	 *
	 * @param signedAttributes
	 *            the signed attributes, or null when the signature is over the content digest
	 *            itself
	 */
	public static byte[] signedData(AlgorithmIdentifier digestAlgorithm, ASN1Set signedAttributes,
			AlgorithmIdentifier signatureAlgorithm, byte[] signature, X509Certificate... certificates)
			throws GeneralSecurityException {
		IssuerAndSerialNumber sid = new IssuerAndSerialNumber(
				TestPki.holder(certificates[0]).toASN1Structure());
		SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(sid), digestAlgorithm, signedAttributes,
				signatureAlgorithm, new DEROctetString(signature), null);
		return signedData(signerInfo, certificates);
	}

	private static byte[] signedData(SignerInfo signerInfo, X509Certificate... certificates)
			throws GeneralSecurityException {
		ASN1EncodableVector certs = new ASN1EncodableVector();
		for (X509Certificate certificate : certificates) {
			certs.add(TestPki.holder(certificate).toASN1Structure());
		}
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		ASN1EncodableVector signerInfos = new ASN1EncodableVector();
		if (signerInfo != null) {
			digestAlgorithms.add(signerInfo.getDigestAlgorithm());
			signerInfos.add(signerInfo);
		}
		SignedData signedData = new SignedData(new DERSet(digestAlgorithms),
				new ContentInfo(CMSObjectIdentifiers.data, null), new DERSet(certs), null, new DERSet(signerInfos));
		try {
			return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}
}
