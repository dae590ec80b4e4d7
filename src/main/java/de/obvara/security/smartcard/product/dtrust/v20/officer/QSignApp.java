/*
 * Qualified signing for the officer card. initialize fetches the restriction count from the card
 * product, runs the base initialization, then limits hashing to SHA-256 and stores the one
 * mechanism that detectMechanism returns. basicSign asks the product whether CT is used for the
 * cardholder certificate. If so, the host pads the data with PKCS#1 type 1 and the card applies
 * its private key through PSO DECIPHER. Otherwise the card computes the signature itself. Key
 * references and the authentication path both come from the certificate's private key info.
 */
package de.obvara.security.smartcard.product.dtrust.v20.officer;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import java.io.IOException;

import javax.annotation.PostConstruct;

/**
 * PKCS#15 version of the IQSignApplication interface for the officer card.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication, IAdvSignApplication {

	/**
	 * Null until initialize runs; afterwards holds the SHA-256 mechanism built there.
	 */
	private Mechanism mechanism;

	@Override
	protected byte[] basicSign(byte[] dataToHash) throws CardApplicationException {
		// Both casts assume a PKCS#15 product and certificate info. With the v20 product, an
		// officer label always takes this branch.
		if (((Pkcs15CardProduct) getCardProduct())
				.isUseCT((Pkcs15CardHolderCertificateInfo) getCardHolderCertificate().getInfo())) {
			PKCS1Type1Encoding pkcs1 = new PKCS1Type1Encoding();
			// Padding is sized to the key, so a 2048-bit key yields a 256-byte block that fills
			// the modulus.
			pkcs1.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
			byte[] encoded;
			try {
				encoded = pkcs1.encode(dataToHash);
			} catch (IOException e) {
				// Wrapped so callers only ever see CardApplicationException.
				throw CardApplicationException.create(e);
			}
			// Template 0xB8 (confidentiality) selects the key for PSO DECIPHER, which applies the
			// raw private-key operation to the padded block.
			cmdMseSetComponentKeyRef(0xB8, getCardHolderCertificate().getPrivateKeyInfo()
					.getReference());
			// Both P1 and P2 are passed as 0x00; the card's response data is the signature.
			return cmdPsoDecipher(encoded, 0x00, 0x00).getData();
		} 
		// Template 0xB6 (digital signature) selects the key here, and the data goes to the card
		// without host-side padding.
		cmdMseSetComponentKeyRef(0xB6, getCardHolderCertificate().getPrivateKeyInfo()
			.getReference());
		return cmdPsoComputeDigitalSignature(dataToHash).getData();
	}

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		// Returns the stored mechanism, which is null if initialize has not run.
		return getMechanism();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	protected CardFileSelector getDefaultApplicationPath() {
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}

	protected Mechanism getMechanism() {
		return mechanism;
	}

	/**
	 * Runs after construction when a container honours PostConstruct; otherwise it must be called
	 * explicitly.
	 */
	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		// The restriction count is set before super.initialize runs; the hash names and the
		// mechanism are set after it, so they are the last values written.
		int qSigRestriction = getCardProduct().getQSigRestriction(getCardConnection());
		setRestrictionCount(qSigRestriction);
		super.initialize();
		//
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
		//
		Mechanism sha256withRSA = new Mechanism();
		sha256withRSA.setHashAlgorithmNames("SHA256");
		sha256withRSA.setId("dst");
		sha256withRSA.setOperation("DST");
		// The input is a DigestInfo structure and there is no output encoding, unlike the Raw/PSS
		// mechanism of the v31 signing app.
		sha256withRSA.setInputEncodingAlgorithmName("DigestInfo");
		sha256withRSA.setOutputEncodingAlgorithmName(null);
		setMechanism(sha256withRSA);
	}

	protected void setMechanism(Mechanism mechanism) {
		this.mechanism = mechanism;
	}


}
