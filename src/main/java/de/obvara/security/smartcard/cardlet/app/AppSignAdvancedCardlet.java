/*
 * Tests the advanced signing application. For each supported cardholder certificate and each hash
 * algorithm the application lists, 30 random bytes are hashed locally, the encoded digest is
 * signed on the card, and the signature is validated with the certificate's public key and the
 * application's parameter spec. SPE is disabled, an invalid signature throws CardException, and
 * the application is reset once after all certificates.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.digest.DigestTools;

public class AppSignAdvancedCardlet extends AppCommonCardlet {

	public AppSignAdvancedCardlet() {
		super();
	}

	public AppSignAdvancedCardlet(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		testSignAdvanced();
		log("advanced signature application tests finished successfully.");
	}

	private void testSignAdvanced() throws Exception {
		IAdvSignApplication sign = (IAdvSignApplication) createCardApplication(IAdvSignApplication.class);
		// Without an advanced signing application the test is skipped silently and success is
		// still logged.
		if (sign == null) {
			return;
		}
		sign.setDisableSPE(true);
		sign.setEnforceSPE(false);
		try {
			for (final ICardHolderCertificate aCert : sign
					.getSupportedCardHolderCertificates()) {
				sign.setPasswordProvider(getPasswordProvider(aCert
						.getPinInfo()));
				testSignAdvanced(sign, aCert);
			}
		} finally {
			sign.reset();
		}
	}

	private void testSignAdvanced(ISignApplication sign,
			ICardHolderCertificate aCert) throws Exception {
		// Each listed hash algorithm gets its own random data, and validation checks the signature
		// over the encoded digest, not over the raw bytes.
		for (String hashAlgorithmName : sign.getSupportedHashAlgorithmNames()) {
			log("test " + aCert + " hash " + hashAlgorithmName);
			byte[] rawData = ByteArrayTools.createRandomBytes(30);
			byte[] digest = DigestTools.createDigester(hashAlgorithmName)
					.digest(rawData).getEncoded();
			// The certificate is set before each signature, so every sign call uses the
			// certificate under test.
			sign.setCardHolderCertificate(aCert);
			byte[] signature = sign.sign(digest);
			boolean signatureValid = true;
			signatureValid = PpkTools.validate(signature, aCert
					.getPublicKey(), sign.getAlgorithmParameterSpec(), digest);
			if (!signatureValid) {
				throw new CardException("signature not valid");
			}
		}
	}
}
