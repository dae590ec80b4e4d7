/*
 * Produces authentication signatures on a PKCS#15 card by always padding the input with PKCS#1
 * type 1 to the key size, selecting the private key through MSE, and running PSO DECIPHER. This
 * matches the padded path of AdvSignApp, but with no check of the key usage flags.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	@Override
	protected byte[] basicSign(final byte[] plain) throws CardApplicationException {
		PKCS1Type1Encoding padding = new PKCS1Type1Encoding();
		// The block length follows the certificate's key size, for example 1024 bits gives 128
		// bytes.
		padding.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
		byte[] encoded;
		try {
			encoded = padding.encode(plain);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		// The MSE step has to come first, or PSO DECIPHER would not be bound to this certificate's
		// key.
		cmdMseSetComponentKeyRef(184, getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdPsoDecipher(encoded, 0, 0).getData();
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
