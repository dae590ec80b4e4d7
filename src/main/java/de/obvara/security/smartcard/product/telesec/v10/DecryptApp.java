/*
 * Decrypts with the card holder's key. It sets the key and algorithm references, sends the
 * ciphertext to the decipher command, and strips PKCS#1 type 2 padding from the card's result.
 * Authentication uses the parent directory of the certificate file when that can be resolved.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class DecryptApp extends AbstractDecryptApp {

	@Override
	protected byte[] basicDecrypt(byte[] in) throws CardApplicationException {
		cmdMseSetComponentKeyRefAlgoRef(184,
				getCardHolderCertificate().getPrivateKeyInfo().getReference(),
				10);
		byte[] dec = cmdPsoDecipher(in, 0, 0).getData();
		PKCS1Type2Encoding encoder = new PKCS1Type2Encoding();
		try {
			// A padding error in the deciphered block is wrapped as a card application exception.
			return encoder.decode(dec);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/*
	 * Use the parent directory of the certificate file if available.
	 */
	@Override
	protected CardFileSelector getAuthenticationPath() {
		try {
			return getCardHolderCertificate().getInfo().getSelector().getParent();
		} catch (Exception e) {
		}
		return super.getAuthenticationPath();
	}
}
