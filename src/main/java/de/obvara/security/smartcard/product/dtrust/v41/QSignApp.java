package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.GenericQSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import javax.annotation.PostConstruct;

/**
 * The {@link ICardApplication} implementation for D-Trust 4.1 qualified
 * electronic signature operation.
 * 
 * The default card application path is the same as the general application
 * path. If an authentication is needed it uses the private key's directory for
 * file system access.
 */
public class QSignApp extends GenericQSignApp implements IQSignApplication {

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		String algorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(algorithmName)) {
			// todo check for other undocumented mechanisms on other keys
			// we assume all combinations are supported
			Mechanism mechanism = new Mechanism();
			// all we support for now
			mechanism.setHashAlgorithmNames("SHA256");
			// ISO7816
			mechanism.setId("dst");
			mechanism.setOperation("DST");
			// raw preformatted input
			mechanism.setInputEncodingAlgorithmName("Raw");
			mechanism.setOutputEncodingAlgorithmName("PSS");
			mechanism.setSecurityEnvironment(0x19);
			return mechanism;
		}
		if ("ECDSA".equals(algorithmName)) {
			// todo check for other undocumented mechanisms on other keys
			// we assume all combinations are supported
			Mechanism mechanism = new Mechanism();
			// all we support for now
			mechanism.setHashAlgorithmNames("SHA256");
			// ISO7816
			mechanism.setId("dst");
			mechanism.setOperation("DST");

			// ECDSA qualified signatures share environment 0x21 with the other ECDSA operations.
			mechanism.setSecurityEnvironment(0x21);
			return mechanism;
		}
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

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// This runs after super.initialize() so that it overrides the hash algorithms the base
		// class supports.
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
	}
}
