/*
 * Decryption: the app restores security environment 0x14 and sends PSO DECIPHER with arguments
 * 0x81 and 0x00. It then guesses the encoding of the returned block and decodes it. If no encoding
 * is recognised, or decoding fails, the raw block is returned.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import java.io.IOException;

public class DecryptApp extends AbstractDecryptApp {

	@Override
	protected byte[] basicDecrypt(byte[] dataToDecrypt)
			throws CardApplicationException {
		cmdMseRestore(0x14);
		byte[] data = cmdPsoDecipher(dataToDecrypt, 0x81, 0x00).getData();
		// If the guess finds nothing, the card's output is returned as it is.
		IEncoding encoding = EncodingTools.guessEncoding(data);
		try {
			if (encoding == null) {
				return data;
			}
			return encoding.decode(data);
		} catch (IOException e) {
			// A decoding failure is not reported: the caller gets the undecoded bytes.
			return data;
		}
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
