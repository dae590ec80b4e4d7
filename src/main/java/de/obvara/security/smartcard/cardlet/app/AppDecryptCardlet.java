/*
 * Round-trip test of the card's decrypt application. For each supported cardholder certificate, 50
 * random bytes are PKCS#1 type 2 encoded for the key size, encrypted locally with RSA using the
 * certificate's public key, decrypted on the card, and compared with the original bytes. SPE is
 * disabled, a mismatch throws, and the application is reset in finally.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.tools.collection.ByteArrayTools;

import java.util.Arrays;

public class AppDecryptCardlet extends AppCommonCardlet {

	public AppDecryptCardlet() {
		super();
	}

	public AppDecryptCardlet(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		testEncryption();
		log("encryption application tests finished successfully.");
	}

	private void testEncryption() throws Exception {
		IDecryptApplication decrypt = (IDecryptApplication) createCardApplication(IDecryptApplication.class);
		// With no decrypt application the test is skipped silently and the success message is
		// still logged.
		if (decrypt == null) {
			return;
		}
		decrypt.setDisableSPE(true);
		decrypt.setEnforceSPE(false);
		try {
			for (final ICardHolderCertificate aCert : decrypt
					.getSupportedCardHolderCertificates()) {
				log("test " + aCert);
				byte[] rawData = ByteArrayTools.createRandomBytes(50);
				PKCS1Type2Encoding encoding = new PKCS1Type2Encoding();
				// The encoding length is taken from the certificate's key size in bits so that the
				// encoded block suits that key's RSA encryption.
				encoding.setIntendedLengthBits(aCert.getKeyBitSize());
				byte[] encodedData = encoding.encode(rawData);
				encodedData = RsaTools.encrypt(encodedData, aCert
						.getPublicKey());

				// decrypt
				decrypt.setPasswordProvider(getPasswordProvider(aCert
						.getPinInfo()));
				decrypt.setCardHolderCertificate(aCert);
				byte[] clearData = decrypt.decrypt(encodedData);
				// The card must return exactly the 50 original bytes, with the padding removed.
				if (!Arrays.equals(rawData, clearData)) {
					throw new Exception("decryption test failed");
				}
			}
		} finally {
			decrypt.reset();
		}
	}
}
