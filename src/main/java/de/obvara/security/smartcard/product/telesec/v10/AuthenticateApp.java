/*
 * Computes the authentication signature with the card holder's private key and chooses the command
 * from the key descriptor's capabilities. A key that only deciphers gets PKCS#1 type 1 padding and
 * the decipher command. Every other key, including one whose descriptor is null, uses
 * compute-signature.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.tcos.KeydObject;
import de.obvara.security.smartcard.os.tcos.Tcos3Tools;

import java.io.IOException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	@Override
	protected byte[] basicSign(byte[] in) throws CardApplicationException {
		KeydObject keyd = Tcos3Tools.getKeydObject(getCardConnection(),
				getCardProduct(), getCardHolderCertificate().getPrivateKeyInfo());
		// A null descriptor skips this branch, so signing is tried whenever the descriptor is
		// unreadable.
		if ((keyd != null) && !keyd.supportsDigitalSignature()) {
			if (!keyd.supportsEncryption()) {
				throw new CardApplicationException(
						"authentication not supported for this key");
			}
			// key only supports deciphering: pad the input and use the
			// decipher operation to compute the signature
			PKCS1Type1Encoding encoder = new PKCS1Type1Encoding();
			// The padding length comes from the certificate's key size, so the decipher input
			// matches the key length.
			encoder.setIntendedLengthBits(getCardHolderCertificate()
					.getKeyBitSize());
			byte[] buffer;
			try {
				buffer = encoder.encode(in);
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			cmdMseSetComponentKeyRefAlgoRef(
					184,
					getCardHolderCertificate().getPrivateKeyInfo()
							.getReference(),
					10);
			return cmdPsoDecipher(buffer, 0, 0).getData();
		} else {
			// For example, a 1024-bit key expects 1024 / 8 = 128 bytes back.
			int len = getCardHolderCertificate().getKeyBitSize() / 8;
			cmdMseSetComponentKeyRefAlgoRef(
					182,
					getCardHolderCertificate().getPrivateKeyInfo()
							.getReference(),
					2);
			return cmdPsoComputeDigitalSignature(in, len).getData();
		}
	}
}
