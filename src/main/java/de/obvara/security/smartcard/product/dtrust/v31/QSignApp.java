/*
 * Qualified signing. initialize fetches the restriction count from the card product, runs the base
 * initialization, then limits hashing to SHA-256 and stores one mechanism with Raw input and PSS
 * output. basicSign takes that mechanism, restores security environment 9 and passes the data,
 * prepared by createPSOInput for the mechanism, to PSO COMPUTE DIGITAL SIGNATURE. Calling
 * basicSign before initialize fails because no mechanism is stored yet.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import javax.annotation.PostConstruct;

/**
 * PKCS#15 version of the IQSignApplication interface.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication, IAdvSignApplication {

	/**
	 * Null until initialize runs; afterwards holds the Raw/PSS mechanism.
	 */
	private Mechanism mechanism;

	@Override
	protected byte[] basicSign(byte[] dataToHash) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		// This is reached when initialize has not run; the message names the current hash
		// algorithm.
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for " + getHashAlgorithmName());
		}
		// The key comes from the card-side security environment 9, not from a key reference sent
		// by the host.
		cmdMseRestore(0x09);
		// The data and the mechanism both go to createPSOInput, and its result is what the card
		// signs.
		return cmdPsoComputeDigitalSignature(createPSOInput(dataToHash, mechanism)).getData();
	}

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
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

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		// The restriction count is set before super.initialize; the hash names and the mechanism
		// are set after it, so they are the last values written.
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
		// Raw input with PSS output, whereas the officer app uses DigestInfo input with no output
		// encoding.
		sha256withRSA.setInputEncodingAlgorithmName("Raw");
		sha256withRSA.setOutputEncodingAlgorithmName("PSS");
		setMechanism(sha256withRSA);
	}

	protected void setMechanism(Mechanism mechanism) {
		this.mechanism = mechanism;
	}


}
