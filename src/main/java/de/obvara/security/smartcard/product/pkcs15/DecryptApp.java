/*
 * Decrypts data with the card holder's private key on a PKCS#15 card. The key is selected through
 * MSE, the card runs PSO DECIPHER, and a padding that EncodingTools recognizes is then stripped
 * from the result.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class DecryptApp extends AbstractDecryptApp {

	@Override
	protected byte[] basicDecrypt(final byte[] cipher) throws CardApplicationException {
		// This is the same MSE value that AuthenticateApp and the padded AdvSignApp path send
		// before PSO DECIPHER.
		cmdMseSetComponentKeyRef(184, getCardHolderCertificate().getPrivateKeyInfo().getReference());
		byte[] plain = cmdPsoDecipher(cipher, 0, 0).getData();
		// remove a recognizable encoding from the raw result, if any
		IEncoding encoding = EncodingTools.guessEncoding(plain);
		try {
			// If decode throws, the assignment never happens, so the raw card output is returned
			// unchanged.
			plain = encoding == null ? plain : encoding.decode(plain);
		}
		catch(IOException ex) {
			// decoding not necessary/useful
		}
		return plain;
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
