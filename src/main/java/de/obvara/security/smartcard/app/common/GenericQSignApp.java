/*
 * Computes qualified signatures with the card holder key. basicSign looks up a mechanism, sets the
 * security environment for the holder's private key and sends COMPUTE DIGITAL SIGNATURE. For RSA
 * the input is built from the message and mechanism, and for ECDSA it is the parsed digest.
 * initialize sets the count of signatures per PIN entry from the card product once the base setup
 * has run.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import javax.annotation.PostConstruct;

import org.bouncycastle.util.Arrays;

/**
 * A qualified signature application: MANAGE SECURITY ENVIRONMENT, then COMPUTE DIGITAL
 * SIGNATURE with the input the mechanism asks for; the restriction (signatures per PIN entry)
 * comes from the card product.
 */
public class GenericQSignApp extends AbstractSignApp implements IQSignApplication {

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for " //$NON-NLS-1$
					+ getHashAlgorithmName());
		}
		cmdMseSetTemplate(mechanism, getCardHolderCertificate().getPrivateKeyInfo().getReference());
		String algorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(algorithmName)) { //$NON-NLS-1$
			return cmdPsoComputeDigitalSignature(createPSOInput(message, mechanism)).getData();
		} else if ("ECDSA".equals(algorithmName)) { //$NON-NLS-1$
			// ECDSA sends only the digest, cut to the key's byte size when longer. For example, a
			// 64-byte digest with a 256-bit key keeps its first 32 bytes.
			byte[] digest = parseDigest(message).getBytes();
			int maxDigestLen = getCardHolderCertificate().getKeyBitSize() / 8;
			if (digest.length > maxDigestLen) {
				digest = Arrays.copyOf(digest, maxDigestLen);
			}
			byte[] result = cmdPsoComputeDigitalSignature(digest).getData();
			// The card returns a raw value, which is DER-encoded here with the holder's public
			// key.
			return EcdsaTools.encodeDerSigValue(result, getCardHolderCertificate().getPublicKey());
		}
		// Any algorithm other than RSA or ECDSA fails here, after the security environment has
		// already been set.
		throw new CardApplicationException("encryption algorithm " + algorithmName //$NON-NLS-1$
				+ " not supported"); //$NON-NLS-1$
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	protected String[] getMechanismPrecedence() {
		// DST is the only operation in the mechanism precedence.
		return new String[] { "DST" }; //$NON-NLS-1$
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The restriction is read only after the base initialization has run.
		setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
	}
}
