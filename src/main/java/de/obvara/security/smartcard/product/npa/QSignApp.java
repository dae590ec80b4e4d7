/*
 * Creates qualified signatures. The card-holder certificate's private key reference is set, the
 * card signs the parsed digest, and the raw result is encoded as a DER ECDSA value using the
 * certificate's public key. Initialization limits it to SHA-1, SHA-256 and RIPEMD-160 digests with
 * a restriction count of 1.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import javax.annotation.PostConstruct;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Intentionally empty: this application resets no card security state.
	 */
	@Override
	protected void basicResetSecurityStateCard() {
	}

	@Override
	protected byte[] basicSign(byte[] messageDigest)
			throws CardApplicationException {
		// cmdSetSecurityEnvironment
		cmdMseSetComponentKeyRef(0xb6, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());
		// cmdPsoComputeDigitalSignature and encode signature...
		return EcdsaTools.encodeDerSigValue(cmdPsoComputeDigitalSignature(
				parseDigest(messageDigest).getBytes()).getData(),
				getCardHolderCertificate().getPublicKey());
	}


	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Set after super.initialize so these values replace any set by the base class.
		setRestrictionCount(1);
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160);
	}

}
