package de.obvara.tr3110.pace;

import de.obvara.tr3110.asn1.PublicKey;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * The PACE key agreement with elliptic curves and generic mapping (TR-03110): the nonce is
 * mapped to a new generator G' = s*G + H (H from a first ECDH), a second ECDH on G' gives the
 * shared secret.
 */
public class KeyAgreementFunction {

	private final ECDomainParameters parameters;

	private final SecureRandom random = new SecureRandom();

	/**
	 * The call order is setNonce, getIfdMappingPublicKeyData, setIccMappingPublicKey,
	 * getIfdEphemeralPublicKeyData, setIccEphemeralPublicKey, getSharedSecret. The checked steps
	 * throw while their inputs are still null.
	 */
	private BigInteger nonce;

	private BigInteger mappingPrivateKey;

	private ECPoint mappedGenerator;

	private BigInteger ephemeralPrivateKey;

	private ECPoint ifdEphemeralPublicKey;

	private ECPoint iccEphemeralPublicKey;

	public KeyAgreementFunction(ECDomainParameters parameters) {
		this.parameters = parameters;
	}

	private BigInteger createPrivateKey() {
		// Private keys are uniform in 1 to n-1 inclusive, so they are never zero and never the
		// group order.
		return BigIntegers.createRandomInRange(BigInteger.ONE, parameters.getN().subtract(BigInteger.ONE), random);
	}

	private ECPoint decode(byte[] data) throws GeneralSecurityException {
		try {
			ECPoint point = parameters.getCurve().decodePoint(data).normalize();
			// Points off the curve and the point at infinity are rejected. A malformed encoding is
			// rethrown below as GeneralSecurityException.
			if (!point.isValid() || point.isInfinity()) {
				throw new GeneralSecurityException("invalid public point"); //$NON-NLS-1$
			}
			return point;
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("invalid public point", e); //$NON-NLS-1$
		}
	}

	/**
	 * The x coordinate of the card's ephemeral public key (its compressed representation).
	 */
	public byte[] getIccEphemeralPublicKeyCompressed() {
		// The length is the field size in bytes, e.g. 32 for a 256 bit curve.
		return iccEphemeralPublicKey.getAffineXCoord().getEncoded();
	}

	/**
	 * The card's ephemeral public key as a public key data object (point in tag 86).
	 */
	public PublicKey getIccEphemeralPublicKeyASN1() {
		// The object identifier is left null here; callers set it before encoding.
		return PublicKey.create(null, PublicKey.TAG_PUBLIC_POINT, iccEphemeralPublicKey.getEncoded(false));
	}

	/**
	 * Creates the terminal's ephemeral key pair on the mapped generator and answers its public
	 * point.
	 */
	public byte[] getIfdEphemeralPublicKeyData() throws GeneralSecurityException {
		if (mappedGenerator == null) {
			throw new GeneralSecurityException("nonce not mapped"); //$NON-NLS-1$
		}
		ephemeralPrivateKey = createPrivateKey();
		// Each call draws a new private key, so the point sent to the card must come from the last
		// call.
		ifdEphemeralPublicKey = mappedGenerator.multiply(ephemeralPrivateKey).normalize();
		return ifdEphemeralPublicKey.getEncoded(false);
	}

	public PublicKey getIfdEphemeralPublicKeyASN1() {
		return PublicKey.create(null, PublicKey.TAG_PUBLIC_POINT, ifdEphemeralPublicKey.getEncoded(false));
	}

	/**
	 * Creates the terminal's mapping key pair and answers its public point.
	 */
	public byte[] getIfdMappingPublicKeyData() {
		mappingPrivateKey = createPrivateKey();
		return parameters.getG().multiply(mappingPrivateKey).normalize().getEncoded(false);
	}

	/**
	 * The shared secret: the x coordinate of the second ECDH.
	 */
	public byte[] getSharedSecret() throws GeneralSecurityException {
		if (iccEphemeralPublicKey == null || ephemeralPrivateKey == null) {
			throw new GeneralSecurityException("ephemeral keys not exchanged"); //$NON-NLS-1$
		}
		// This is the x coordinate at full field length, e.g. 32 bytes on secp256r1.
		ECPoint shared = iccEphemeralPublicKey.multiply(ephemeralPrivateKey).normalize();
		return shared.getAffineXCoord().getEncoded();
	}

	/**
	 * Takes the card's ephemeral public key; it must differ from the terminal's.
	 */
	public void setIccEphemeralPublicKey(byte[] data) throws GeneralSecurityException {
		ECPoint point = decode(data);
		if (point.equals(ifdEphemeralPublicKey)) {
			throw new GeneralSecurityException("card repeated the terminal's ephemeral key"); //$NON-NLS-1$
		}
		iccEphemeralPublicKey = point;
	}

	/**
	 * Takes the card's mapping public key and computes the mapped generator.
	 */
	public void setIccMappingPublicKey(byte[] data) throws GeneralSecurityException {
		if (nonce == null || mappingPrivateKey == null) {
			throw new GeneralSecurityException("nonce or mapping key missing"); //$NON-NLS-1$
		}
		ECPoint h = decode(data).multiply(mappingPrivateKey);
		// G' = s*G + H, where s is the nonce and H is the card's mapping key times our mapping
		// private key.
		mappedGenerator = parameters.getG().multiply(nonce).add(h).normalize();
	}

	/**
	 * The decrypted nonce s.
	 */
	public void setNonce(byte[] nonce) {
		// The nonce is read as unsigned big-endian, so a leading 0xFF byte still gives a positive
		// value.
		this.nonce = new BigInteger(1, nonce);
	}
}
