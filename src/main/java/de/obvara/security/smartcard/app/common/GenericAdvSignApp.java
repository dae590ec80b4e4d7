package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.bouncycastle.util.Arrays;

/**
 * An {@link AbstractSignApp} which uses the function manage security
 * environment, INTERNAL AUTHENTICATE or COMPUTE DIGITAL SIGNATURE for signing.
 * 
 */
public class GenericAdvSignApp extends AbstractSignApp implements
		IAdvSignApplication {

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		// Mechanism detection depends on the hash set in sign; no match means the card cannot sign
		// with this digest.
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for "
					+ getHashAlgorithmName());
		}
		// The security environment must name the mechanism and key before any signing command is
		// sent.
		cmdMseSetTemplate(mechanism, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());
		String algorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(algorithmName)) {
			return basicSignRsa(message, mechanism);
		} else if ("ECDSA".equals(algorithmName)) {
			return basicSignEcdsa(message, mechanism);
		} else {
			throw new CardApplicationException("encryption algorithm "
					+ algorithmName + " not supported");
		}
	}

	protected byte[] basicSignEcdsa(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		if ("DST".equals(mechanism.getOperation())) {
			return basicSignEcdsaDST(message, mechanism);
		} else if ("AT".equals(mechanism.getOperation())) {
			return basicSignEcdsaAT(message, mechanism);
		} else {
			throw new CardApplicationException("mechanism "
					+ mechanism.getOperation() + " not supported");
		}
	}

	/**
	 * Run the ECDSA signature on the card using the INTERNAL AUTHENTICATE
	 * function. The message might be chopped.
	 */
	protected byte[] basicSignEcdsaAT(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		byte[] digest = parseDigest(message).getBytes();
		// in case the digest is bigger than the key-size chop the digest
		int maxDigestLen = getCardHolderCertificate().getKeyBitSize() / 8;
		if (digest.length > maxDigestLen) {
			digest = Arrays.copyOf(digest, maxDigestLen);
		}
		// The card returns the raw signature value, which is converted to DER using the curve from
		// the public key.
		byte[] result = cmdInternalAuthenticate(digest, 0).getData();
		return EcdsaTools.encodeDerSigValue(result,
				getCardHolderCertificate().getPublicKey());
	}

	/**
	 * Run the ECDSA signature on the card using the COMPUTE DIGITAL SIGNATURE
	 * function. The message might be chopped.
	 * 
	 * @param message
	 * @param mechanism
	 * 
	 * @return
	 * @throws CardApplicationException
	 */
	protected byte[] basicSignEcdsaDST(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		byte[] digest = parseDigest(message).getBytes();
		// in case the digest is bigger than the key-size chop the digest
		int maxDigestLen = getCardHolderCertificate().getKeyBitSize() / 8;
		if (digest.length > maxDigestLen) {
			digest = Arrays.copyOf(digest, maxDigestLen);
		}
		byte[] result = cmdPsoComputeDigitalSignature(digest).getData();
		return EcdsaTools.encodeDerSigValue(result,
				getCardHolderCertificate().getPublicKey());
	}

	protected byte[] basicSignRsa(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		if ("DST".equals(mechanism.getOperation())) {
			return basicSignRsaDST(message, mechanism);
		} else if ("AT".equals(mechanism.getOperation())) {
			return basicSignRsaAT(message, mechanism);
		} else if ("CT".equals(mechanism.getOperation())) {
			return basicSignRsaCT(message, mechanism);
		} else {
			throw new CardApplicationException("mechanism "
					+ mechanism.getOperation() + " not supported");
		}
	}

	protected byte[] basicSignRsaAT(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		// The expected response length is the key size in bytes, e.g. 256 for a 2048-bit key.
		byte[] result = cmdInternalAuthenticate(message,
				getCardHolderCertificate().getKeyBitSize() / 8).getData();
		return result;
	}

	protected byte[] basicSignRsaCT(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		byte[] result;
		// RSA the most simple form of the PKCS#1 v1.5 scheme
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		encoding.setIntendedLengthBits(getCardHolderCertificate()
				.getKeyBitSize());
		try {
			message = encoding.encode(message);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		result = cmdPsoDecipher(message, 0, 0).getData();
		return result;
	}

	protected byte[] basicSignRsaDST(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		byte[] result;
		byte[] data = createPSOInput(message, mechanism);
		result = cmdPsoComputeDigitalSignature(data).getData();
		return result;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	@Override
	protected String[] getMechanismPrecedence() {
		// Order of preference when several operations are available: compute signature, then
		// internal authenticate, then decipher.
		return new String[] { "DST", "AT", "CT" };
	}

	/**
	 * The initialization hook gives the possibility to prepare down the
	 * inheritance chain.
	 * 
	 * If overridden, subclasses are responsible to call
	 * {@link GenericAdvSignApp#initialize()} at some safe point.
	 * 
	 * @throws CardApplicationException
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The restriction count is read from the card after the parent has set up the bindings.
		setRestrictionCount(getCardProduct().getGlobalRestriction(getCardConnection()));
	}

}
