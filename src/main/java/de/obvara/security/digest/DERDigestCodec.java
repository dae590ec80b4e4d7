/*
 * Converts between IDigest objects and DER-encoded DigestInfo structures, which pair an algorithm
 * identifier with the digest bytes. Decoding parses one ASN.1 object and maps the algorithm OID to
 * a canonical name when DigestAlgorithm knows it. Encoding turns the algorithm name into an OID
 * and writes explicit NULL parameters when none are given.
 */
package de.obvara.security.digest;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1ParsingException;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * Create and read DigestInfo structures
 * 
 */
public class DERDigestCodec implements
		de.obvara.tools.digest.DigestTools.IDigestCodec {

	@Override
	public IDigest decode(byte[] encoded) throws IOException {
		try {
			DigestInfo digestInfo = decodeDigestInfo(encoded);
			String oid = digestInfo.getAlgorithmId().getAlgorithm().getId();
			DigestAlgorithm alg = DigestAlgorithm.lookupAlgorithm(oid);
			// An unknown OID is not an error here; the digest simply carries the dotted OID string
			// as its algorithm name.
			return de.obvara.tools.digest.DigestTools.createDigest(alg == null ? oid
					: alg.getCanonicalName(), digestInfo.getDigest());
		} catch (ASN1ParsingException oe) {
			throw new IOException(oe.getLocalizedMessage(), oe);
		}
	}

	protected DigestInfo decodeDigestInfo(byte[] encoded) throws IOException {
		ASN1InputStream bis = new ASN1InputStream(encoded);
		// Only the first object in the buffer is read, so trailing bytes are ignored, and anything
		// other than a sequence is rejected.
		ASN1Primitive asn1 = bis.readObject();
		if (asn1 instanceof ASN1Sequence) {
			return new DigestInfo((ASN1Sequence) asn1);
		}
		throw new IOException("not a valid DigestInfo");
	}

	@Override
	public byte[] encode(IDigest digest) throws IOException {
		String oid = DigestAlgorithm.lookupOID(digest.getAlgorithmName());
		try {
			return encodeDigestInfo(new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(oid)), digest.getBytes());
		} catch (Exception oe) {
			throw new IOException("invalid digest algorithm OID " + oid, oe);
		}
	}

	protected byte[] encodeDigestInfo(AlgorithmIdentifier algId, byte[] digest)
			throws IOException {
		if (algId.getParameters() == null) {
			// add an explicit NULL as parameter
			algId = new AlgorithmIdentifier(algId.getAlgorithm(), DERNull.INSTANCE);
		}
		DigestInfo digestInfo = new DigestInfo(algId, digest);
		return ASN1Tools.toByteArray(digestInfo);
	}

}
