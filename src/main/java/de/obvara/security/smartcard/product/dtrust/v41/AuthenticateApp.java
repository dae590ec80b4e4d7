package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * The {@link ICardApplication} implementation for D-Trust Sign 4.1 mutual
 * authentication.
 */
public class AuthenticateApp extends GenericAuthenticateApp {

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		String algorithmName = getEncryptionAlgorithmName();
		// RSA authentication is the same as in the advanced signature: DigestInfo input in
		// environment 0x25.
		if ("RSA".equals(algorithmName)) {
			// todo check for other undocumented mechanisms on other keys
			// we assume all combinations are supported
			Mechanism mechanism = new Mechanism();
			// all we support for now
			mechanism.setHashAlgorithmNames("SHA256");
			// ISO7816
			mechanism.setId("dst");
			mechanism.setOperation("DST");
			// hashed input
			mechanism.setInputEncodingAlgorithmName("DigestInfo");
			// with the supported digest sizes we use pkcs1.5
			mechanism.setOutputEncodingAlgorithmName(null);
			mechanism.setSecurityEnvironment(0x25);
			return mechanism;
		}
		// ECDSA uses environment 0x21, which is the same environment the decrypt and signature
		// apps use for ECDSA.
		if ("ECDSA".equals(algorithmName)) {
			// todo check for other undocumented mechanisms on other keys
			// we assume all combinations are supported
			Mechanism mechanism = new Mechanism();
			// all we support for now
			mechanism.setHashAlgorithmNames("SHA256");
			// ISO7816
			mechanism.setId("dst");
			mechanism.setOperation("DST");
			mechanism.setSecurityEnvironment(0x21);
			return mechanism;
		}
		// A null result tells the caller that this key's algorithm is not supported.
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
