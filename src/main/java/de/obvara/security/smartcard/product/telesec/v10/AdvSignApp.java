/*
 * Produces a raw signature with the card holder's private key and picks the card command from what
 * the key descriptor allows. A key that can decipher but not sign gets its input padded with
 * PKCS#1 type 1 and sent to the decipher command. Otherwise the input goes straight to the
 * compute-signature command.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.GenericAdvSignApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.tcos.KeydObject;
import de.obvara.security.smartcard.os.tcos.Tcos3Tools;

import java.io.IOException;

public class AdvSignApp extends GenericAdvSignApp {

	@Override
	protected byte[] basicSign(byte[] in) throws CardApplicationException {
		KeydObject keyd = Tcos3Tools.getKeydObject(getCardConnection(),
				getCardProduct(), getCardHolderCertificate().getPrivateKeyInfo());
		// A null descriptor counts as able to sign, so a key whose descriptor cannot be read falls
		// through to the compute-signature branch.
		if ((keyd != null) && !keyd.supportsDigitalSignature()) {
			if (!keyd.supportsEncryption()) {
				throw new CardApplicationException(
						"digital signature not supported for this key");
			}
			// key only supports deciphering: pad the input and use the
			// decipher operation to compute the signature
			PKCS1Type1Encoding encoder = new PKCS1Type1Encoding();
			// The padded block is sized from the certificate's key length in bits, so the result
			// fills the whole key size.
			encoder.setIntendedLengthBits(getCardHolderCertificate()
					.getKeyBitSize());
			byte[] buffer;
			try {
				buffer = encoder.encode(in);
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			// The key and algorithm references must be set before the decipher call, because that
			// call works on them.
			cmdMseSetComponentKeyRefAlgoRef(
					184,
					getCardHolderCertificate().getPrivateKeyInfo()
							.getReference(),
					10);
			return cmdPsoDecipher(buffer, 0, 0).getData();
		} else {
			// This is the expected signature length in bytes, for example 2048 / 8 = 256.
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
