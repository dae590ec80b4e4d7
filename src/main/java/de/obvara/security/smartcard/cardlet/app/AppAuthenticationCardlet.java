/*
 * Exercises the card's authentication application by signing fixed and random challenges with each
 * supported cardholder certificate and checking every signature against that certificate's public
 * key. basicPerform runs the inherited steps first, then the test loop, and logs success only if
 * no exception escaped. Any invalid signature aborts the whole run with a CardException. SPE is
 * switched off, so PINs come from the per-PIN password providers kept by AppCommonCardlet, and the
 * application is reset in a finally block whether the loop ends normally or throws.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.tools.collection.ByteArrayTools;

import java.util.Arrays;

public class AppAuthenticationCardlet extends AppCommonCardlet {

	public AppAuthenticationCardlet() {
		super();
	}

	public AppAuthenticationCardlet(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		testAuthentication();
		log("authentication application tests finished successfully.");
	}

	/**
	 * Returns silently when the card offers no authentication application, so the run still
	 * reaches the success log.
	 */
	protected void testAuthentication() throws Exception {
		IAuthenticateApplication authe = (IAuthenticateApplication) createCardApplication(IAuthenticateApplication.class);
		if (authe == null) {
			return;
		}
		authe.setDisableSPE(true);
		authe.setEnforceSPE(false);
		try {
			for (final ICardHolderCertificate aCert : authe
					.getSupportedCardHolderCertificates()) {
				authe.setPasswordProvider(getPasswordProvider(aCert
						.getPinInfo()));
				authe.setCardHolderCertificate(aCert);

				int[] lengths;
				// The challenge lengths follow the card's limit: a limit of 64 or more gives 16,
				// 32 and 64 bytes, otherwise only 16 and 32. Each length is signed as an all-0x00
				// buffer, an all-0xff buffer and one random buffer, so a 64-capable card signs
				// nine challenges per certificate.
				if (authe.getMaximumChallengeLength() >= 64) {
					lengths = new int[] { 16, 32, 64 };
				} else {
					lengths = new int[] { 16, 32 };
				}
				int[] buffers = new int[] { 0x00, 0xff };
				for (int length : lengths) {
					for (int b : buffers) {
						testAuthentication(authe, aCert, length, b);
					}
					testAuthenticationRandom(authe, aCert, length);
				}
			}
		} finally {
			authe.reset();
		}
	}

	/**
	 * Fills length bytes with the low byte of b, signs them on the card and validates against the
	 * raw data with a null parameter spec.
	 */
	protected void testAuthentication(IAuthenticateApplication authe,
			ICardHolderCertificate certificate, int length, int b)
			throws Exception {
		log("test " + certificate + " length " + length);
		byte[] rawData = new byte[length];
		Arrays.fill(rawData, (byte) b);

		byte[] signature = authe.sign(rawData);
		boolean signatureValid = true;
		signatureValid = PpkTools.validate(signature, certificate
				.getPublicKey(), null, rawData);
		if (!signatureValid) {
			throw new CardException("authentication application test failed");
		}

	}

	protected void testAuthenticationRandom(IAuthenticateApplication authe,
			ICardHolderCertificate certificate, int length) throws Exception {
		log("test " + certificate + " length " + length);
		byte[] rawData = ByteArrayTools.createRandomBytes(length);
		byte[] signature = authe.sign(rawData);
		boolean signatureValid = true;
		signatureValid = PpkTools.validate(signature, certificate
				.getPublicKey(), null, rawData);
		if (!signatureValid) {
			throw new CardException("signature not valid");
		}
	}

}
