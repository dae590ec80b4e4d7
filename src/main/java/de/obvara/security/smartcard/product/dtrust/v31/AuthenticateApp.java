/*
 * Authentication signatures. The host pads the data with PKCS#1 type 1 to the key size. MSE then
 * sets the key reference and algorithm reference under the confidentiality template, and PSO
 * DECIPHER applies the private key to the padded block. Paths come from the certificate's private
 * key info and the card product.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import java.io.IOException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	@Override
	protected byte[] basicSign(byte[] dataToHash)
			throws CardApplicationException {
		PKCS1Type1Encoding pkcs1 = new PKCS1Type1Encoding();
		// A 2048-bit key gives a 256-byte padded block.
		pkcs1.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
		byte[] encoded;
		try {
			encoded = pkcs1.encode(dataToHash);
		} catch (IOException e) {
			// Wrapped so callers only see CardApplicationException.
			throw CardApplicationException.create(e);
		}
		// Besides the key reference under template 0xB8, algorithm reference 0x08 is sent; the
		// officer signing app sends no algorithm reference.
		cmdMseSetComponentKeyRefAlgoRef(0xB8, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x08);
		return cmdPsoDecipher(encoded, 0x00, 0x00).getData();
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
