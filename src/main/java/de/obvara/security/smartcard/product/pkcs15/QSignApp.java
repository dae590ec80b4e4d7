/*
 * Creates qualified and advanced signatures over a precomputed hash on a PKCS#15 card.
 * Initialization sets the restriction count from the product, runs the superclass setup, and
 * switches to DSI mode, limited to SHA-1, when the product reports a DSI file. In signing, the
 * hash is parsed into a digest, the key is selected through MSE, and either the raw digest bytes
 * (DSI mode) or its encoded form goes to PSO COMPUTE DIGITAL SIGNATURE.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

import javax.annotation.PostConstruct;

public class QSignApp extends AbstractSignApp implements IQSignApplication,
		IAdvSignApplication {

	/**
	 * Set only during initialize or through the setter, and it decides which digest form gets
	 * signed.
	 */
	private boolean dsiFileUsed = false;

	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// The input is treated as a hash and not as the message to be hashed.
		IDigest digest = parseDigest(hash);
		cmdMseSetComponentKeyRef(182, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());
		byte[] input;
		if (isDsiFileUsed()) {
			// In DSI mode only the bare hash bytes are sent, without the encoding wrapper.
			input = digest.getBytes();
		} else {
			try {
				input = digest.getEncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}
		return cmdPsoComputeDigitalSignature(input).getData();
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

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The restriction count is set before the superclass setup runs.
		setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
		super.initialize();
		Pkcs15CardProduct product = (Pkcs15CardProduct) getCardProduct();
		// This runs after super.initialize, so the SHA-1 limit replaces whatever hash algorithms
		// the superclass set.
		if (product.isDSIFileUsed()) {
			setDSIFileUsed(true);
			setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA1);
		}
	}

	public boolean isDsiFileUsed() {
		return dsiFileUsed;
	}

	public void setDSIFileUsed(boolean dsiFileUsed) {
		this.dsiFileUsed = dsiFileUsed;
	}

}
