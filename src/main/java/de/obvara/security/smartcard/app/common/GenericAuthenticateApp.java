/*
 * Signs a challenge with the card holder key. A mechanism is looked up and the security
 * environment is set for the holder's private key. Then INTERNAL AUTHENTICATE is sent when the
 * mechanism's operation is AT, and COMPUTE DIGITAL SIGNATURE otherwise.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import org.bouncycastle.util.Arrays;

/**
 * An authentication application signing challenges with COMPUTE DIGITAL SIGNATURE ("DST") or
 * INTERNAL AUTHENTICATE ("AT") after MANAGE SECURITY ENVIRONMENT.
 */
public class GenericAuthenticateApp extends AbstractAuthenticateApp implements IAuthenticateApplication {

	@Override
	protected byte[] basicSign(byte[] challenge) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for " + getEncryptionAlgorithmName()); //$NON-NLS-1$
		}
		cmdMseSetTemplate(mechanism, getCardHolderCertificate().getPrivateKeyInfo().getReference());
		// Key size in bytes; for example, a 256-bit key gives 32.
		int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
		if ("ECDSA".equals(getEncryptionAlgorithmName())) { //$NON-NLS-1$
			// For ECDSA a challenge longer than the key is cut to its first keyLength bytes, e.g.
			// a 48-byte challenge with a 256-bit key keeps 32. The card's raw result is then
			// DER-encoded with the holder's public key.
			byte[] input = challenge.length > keyLength ? Arrays.copyOf(challenge, keyLength) : challenge;
			byte[] result = "AT".equals(mechanism.getOperation()) //$NON-NLS-1$
					? cmdInternalAuthenticate(input, 0).getData()
					: cmdPsoComputeDigitalSignature(input).getData();
			return EcdsaTools.encodeDerSigValue(result, getCardHolderCertificate().getPublicKey());
		}
		if ("AT".equals(mechanism.getOperation())) { //$NON-NLS-1$
			// Outside ECDSA, INTERNAL AUTHENTICATE gets keyLength as its second argument, where
			// the ECDSA branch passes 0.
			return cmdInternalAuthenticate(challenge, keyLength).getData();
		}
		return cmdPsoComputeDigitalSignature(challenge).getData();
	}
}
