/*
 * Runs qualified-signature tests on a card after the inherited checks. It gets the signing
 * application and, for each card-holder certificate it offers, installs a password provider built
 * from that certificate's PIN info. It then signs a fresh digest with each supported hash
 * algorithm and checks every signature against the certificate's public key. Secure PIN entry is
 * off for the whole run, and the application is reset at the end whether or not a check failed.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.digest.DigestTools;

import java.util.Iterator;

/**
 * Test cases for a qualified signature functionality
 * 
 */
public class AppSignQESCardlet extends AppCommonCardlet {
	public AppSignQESCardlet() {
		super();
	}

	public AppSignQESCardlet(ICardConnection cardConnection) {
		super(cardConnection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		// The signing tests run only after the inherited checks in super.basicPerform() have
		// passed, and the success line is logged only if no test threw.
		testSignQES();
		log("qualified signature application tests finished successfully.");
	}

	private void testSignQES() throws Exception {
		IQSignApplication application = (IQSignApplication) createCardApplication(IQSignApplication.class);
		// A null application ends this test quietly, without an error.
		if (application == null) {
			return;
		}
		// Both SPE switches are set before any certificate is used, so PIN handling goes through
		// the password provider installed below for every signature.
		application.setDisableSPE(true);
		application.setEnforceSPE(false);
		try {
			ICardHolderCertificate signatureCertificate;
			Iterator i = application
					.getSupportedCardHolderCertificates().iterator();
			while (i.hasNext()) {
				signatureCertificate = (ICardHolderCertificate) i.next();
				// The provider is replaced for each certificate because each certificate carries
				// its own PIN info.
				application
						.setPasswordProvider(getPasswordProvider(signatureCertificate
								.getPinInfo()));
				testSignQES(application, signatureCertificate);
			}
		} finally {
			// This reset sits in finally, so the application is cleared even when a signature
			// check throws.
			application.reset();
		}
	}

	private void testSignQES(ISignApplication signingApplication,
			ICardHolderCertificate signatureCertificate) throws Exception {
		byte[] data;
		byte[] hash;
		byte[] signature;
		Iterator i = signingApplication
				.getSupportedHashAlgorithmNames().iterator();
		while (i.hasNext()) {
			String hashAlgorithmName = (String) i.next();
			log("test " + signatureCertificate + " hash "
					+ hashAlgorithmName);
			// Each round hashes 30 new random bytes, so no two rounds sign the same digest.
			data = ByteArrayTools.createRandomBytes(30);
			hash = DigestTools.createDigester(hashAlgorithmName).digest(data)
					.getEncoded();
			// The certificate is set again before every sign call, which ties the signature to the
			// certificate being tested.
			signingApplication
					.setCardHolderCertificate(signatureCertificate);
			signature = signingApplication.sign(hash);
			// Validation uses the parameter spec the application itself reports. A failure throws,
			// which stops the remaining algorithms and certificates.
			if (!PpkTools.validate(signature, signatureCertificate.getPublicKey(),
					signingApplication.getAlgorithmParameterSpec(), hash)) {
				throw new CardException("signature not valid");
			}
		}
	}

}
