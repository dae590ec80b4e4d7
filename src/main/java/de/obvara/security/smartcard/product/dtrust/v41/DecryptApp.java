/*
 * Performs decryption for D-Trust 4.1 by choosing a mechanism from the key's encryption algorithm
 * name, and resolves file paths from the card holder's private key directory and the PKCS#15
 * application path. Both mechanisms use the CT operation and set no hash algorithms.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * The {@link ICardApplication} implementation for D-Trust Sign 4.1 decryption.
 */
public class DecryptApp extends GenericDecryptApp {

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		String algorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(algorithmName)) {
			// todo check for other undocumented mechanisms on other keys
			Mechanism mechanism = new Mechanism();
			// ISO7816
			mechanism.setId("ct");
			mechanism.setOperation("CT");
			mechanism.setOutputEncodingAlgorithmName(null);
			// RSA keys use security environment 0x31 and no output encoding.
			mechanism.setSecurityEnvironment(0x31);
			return mechanism;
		}
		if ("ECDSA".equals(algorithmName)) {
			// todo check for other undocumented mechanisms on other keys
			Mechanism mechanism = new Mechanism();
			// ISO7816
			mechanism.setId("ct");
			mechanism.setOperation("CT");
			// ECDSA keys use security environment 0x21 with input and output encodings left unset.
			mechanism.setSecurityEnvironment(0x21);
			return mechanism;
		}
		// Any other algorithm name, including null, yields no mechanism.
		return null;
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	protected CardFileSelector getDefaultApplicationPath() {
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}
}
