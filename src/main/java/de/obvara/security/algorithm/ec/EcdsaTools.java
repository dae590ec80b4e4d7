package de.obvara.security.algorithm.ec;

import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.digest.DigestTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * Several miscellaneous functions required for EC
 * 
 */
public class EcdsaTools {

	/**
	 * Building a ASN.1 object from SigValue components
	 * 
	 */
	static public byte[] encodeDerSigValue(byte[] signature, PublicKey publicKey) {
		// Only values no longer than two field sizes are taken as raw r||s; longer values are
		// taken as DER already and returned unchanged.
		int keyByteSize = EcTools.getKeyByteSize(publicKey);
		int keyByteSize2 = keyByteSize * 2;
		if (signature.length <= keyByteSize2) {
			// With an odd length the last byte falls into neither half.
			int sSize = signature.length / 2;
			// One extra leading zero byte keeps the BigInteger positive; the same buffer is reused
			// for s and its first byte stays zero.
			byte[] r = new byte[sSize + 1];
			// assure that R is unsigned
			System.arraycopy(signature, 0, r, 1, sSize);
			BigInteger i1 = new BigInteger(r);
			System.arraycopy(signature, sSize, r, 1, sSize);
			BigInteger i2 = new BigInteger(r);
			ASN1SequenceHolder sig = new ASN1SequenceHolder();
			sig.addChild((new ASN1Integer(i1)));
			sig.addChild((new ASN1Integer(i2)));
			try {
				signature = ASN1Tools.toByteArray(new ASN1Encodable[] { sig });
			} catch (IOException e) {
				throw new IllegalArgumentException(e.getLocalizedMessage(), e);
			}
		}
		return signature;
	}

	/**
	 * Return the expected value byte size of signature values for given key
	 * 
	 */
	static public int getExpectedSignatureSize(PublicKey key) {
		// Two integers of field size plus six bytes of DER overhead, e.g. 2 * 32 + 6 = 70 for a
		// 256 bit key.
		return 2 * EcTools.getKeyByteSize(key) + 6;
	}

	/**
	 * Return the digest bytes if the message is an encoded digest value,
	 * otherwise the message itself.
	 * 
	 */
	private static byte[] getMessage(byte[] message) {
		try {
			// Any failure to decode is swallowed, so input that is not an encoded digest is signed
			// over as it is.
			return DigestTools.decode(message).getBytes();
		} catch (Exception e) {
			return message;
		}
	}

	/**
	 * Verify the signature value against the message digest using the public
	 * key
	 * 
	 */
	static public boolean validate(byte[] signValue, PublicKey publicKey,
			AlgorithmParameterSpec spec, byte[] messageDigest)
			throws GeneralSecurityException {
		byte[] message = getMessage(messageDigest);
		// NONEwithECDSA does no hashing, so the message must already be the digest.
		Signature signature = Signature.getInstance("NONEwithECDSA", "BC");
		signature.initVerify(publicKey);
		signature.update(message);
		signValue = encodeDerSigValue(signValue, publicKey);
		return signature.verify(signValue);
	}

	private EcdsaTools() {
		super();
	}

}
