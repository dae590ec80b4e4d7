package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericAdvSignApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * The {@link ICardApplication} implementation for D-Trust Sign 4.1
 * advanced signature operation.
 */
public class AdvSignApp extends GenericAdvSignApp {

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		String algorithmName = getEncryptionAlgorithmName();
		// RSA signs a DigestInfo with no output encoding, in environment 0x25.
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
		// ECDSA uses environment 0x21 and leaves both encodings unset. Any other algorithm returns
		// null, meaning no mechanism is supported.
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
		return null;
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		// Authentication selects the directory of the certificate's private key, not the
		// application path.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	protected CardFileSelector getDefaultApplicationPath() {
		return ((Pkcs15CardProduct) getCardProduct()).getApplicationPath();
	}
}
