/*
 * Configures a qualified signature application. The signing mechanism is chosen from the key's
 * encryption algorithm name. Authentication is pointed at the private key's directory, and the
 * default path at the PKCS#15 application path. The supported hashes are narrowed to SHA-256 once
 * initialization has run.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

import de.obvara.security.smartcard.app.common.GenericQSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import javax.annotation.PostConstruct;

public class QSignApp extends GenericQSignApp implements IQSignApplication {

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		// RSA gets a DST mechanism with raw input, PSS output and security environment 25. ECDSA
		// gets the same id, operation and hash but security environment 33 and no encodings. Any
		// other name returns null.
		String name = getEncryptionAlgorithmName();
		if ("RSA".equals(name)) {
			Mechanism mechanism = new Mechanism();
			mechanism.setHashAlgorithmNames("SHA256");
			mechanism.setId("dst");
			mechanism.setOperation("DST");
			mechanism.setInputEncodingAlgorithmName("Raw");
			mechanism.setOutputEncodingAlgorithmName("PSS");
			mechanism.setSecurityEnvironment(25);
			return mechanism;
		}
		if ("ECDSA".equals(name)) {
			Mechanism mechanism = new Mechanism();
			mechanism.setHashAlgorithmNames("SHA256");
			mechanism.setId("dst");
			mechanism.setOperation("DST");
			mechanism.setSecurityEnvironment(33);
			return mechanism;
		}
		return null;
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		// Requires the cardholder certificate and its private key info to be present, otherwise
		// this chain fails.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	protected CardFileSelector getDefaultApplicationPath() {
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Runs after super.initialize, so the base setup is complete before the hash list is set
		// to SHA-256.
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
	}
}
