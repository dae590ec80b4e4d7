/*
 * Signs with a PKCS#15 card through the smartcard device. A StandinCardTerminal holding a fresh
 * key pair, a self-signed certificate and PIN "123456" is wrapped as a PcscCardTerminal and
 * registered in the CardSystem. The card product outlet is replaced by one that offers only the
 * PKCS#15 product. The test finds the reader by name, connects, and reads the card holder
 * certificate through the signing application. It then gets the first device of a
 * DispatchSmartcardDeviceProvider. A wrong PIN must throw and lower the retry counter, while the
 * right PIN restores it, and the signature made must verify with the public key. Globals set by
 * the test are cleared after each test.
 */
package de.obvara.security.smartcard.card;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.TestKeys;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.ICardProductOutlet;
import de.obvara.tools.crypto.Secret;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.card.StandinCardTerminal;

/**
 * A PKCS#15 card in a reader of the card system signs through the smartcard device; a wrong PIN
 * is refused and counts down the card's retry counter.
 */
class StandinCardSigningTest {

	/**
	 * Kept in a field so that reset can unregister it from the process-wide card system.
	 */
	private ICardTerminal terminal;

	private DispatchSmartcardDeviceProvider provider;

	/**
	 * Added only when no provider by that name is present, once for the class.
	 */
	@BeforeAll
	static void provider() {
		// the signer checks the card's signature with BouncyCastle, which the program installs
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * The outlet, provider and terminal are process-wide. They are cleared after every test, and
	 * the null checks cover a test that failed before setting them.
	 */
	@AfterEach
	void reset() {
		CardProductOutlet.set(null);
		if (provider != null) {
			DeviceProviderRegistry.get().unregisterDeviceProvider(provider);
		}
		if (terminal != null) {
			((CardSystem) CardSystem.get()).unregisterCardTerminal(terminal);
		}
	}

	@Test
	void signsWithCardAndRefusesWrongPin() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Card Holder,O=Example,C=DE", keyPair);
		StandinCardTerminal reader = new StandinCardTerminal(keyPair, certificate, "123456");
		terminal = new CardSystem.PcscCardTerminal(reader);
		((CardSystem) CardSystem.get()).registerCardTerminal(terminal);
		CiCardProductFactory factory = new CiCardProductFactory();
		// The resource path names the PKCS#15 card description the factory matches cards against.
		factory.setCardInfoFile("/de/obvara/security/smartcard/product/pkcs15/pkcs15.xml");
		// The outlet offers only this factory and ignores register and unregister calls, so no
		// other product can claim the card.
		CardProductOutlet.set(new ICardProductOutlet() {
			public ICardProductFactory[] getCardProductFactories() {
				return new ICardProductFactory[] { factory };
			}

			public void registerCardProductFactory(ICardProductFactory f) {
			}

			public void unregisterCardProductFactory(ICardProductFactory f) {
			}
		});

		// Matches by name among all registered terminals; if several share the name, the last one
		// is kept.
		ICardTerminal found = null;
		for (ICardTerminal each : CardSystem.get().getCardTerminals()) {
			if (reader.getName().equals(each.getName())) {
				found = each;
			}
		}
		assertNotNull(found);
		ICardConnection connection = found.getCard().connect(false);
		// A non-null product shows that the card matched the PKCS#15 description through the
		// outlet.
		ICardProduct product = CardProductTools.getCardProduct(connection);
		assertNotNull(product);
		IAdvSignApplication application = product.createCardApplication(connection,
				IAdvSignApplication.class);
		ICardHolderCertificate cardCertificate = application.getSupportedCardHolderCertificates()
				.iterator().next();
		// The certificate read from the card must be byte for byte the one the reader was given.
		assertArrayEquals(certificate.getEncoded(), cardCertificate.getEncoded());
		application.setCardHolderCertificate(cardCertificate);
		// Created after the terminal and outlet are set; the test signs with the first device it
		// lists.
		provider = new DispatchSmartcardDeviceProvider();
		provider.init();
		SmartcardDevice device = provider.listDevices(null).next();

		SmartcardSigner wrong = new SmartcardSigner(device, application);
		wrong.setAuthenticationPin(Secret.hide("654321".toCharArray()));
		// A wrong PIN throws AuthenticationFailed and takes the reader's retry counter from 3 to
		// 2.
		assertThrows(AuthenticationFailed.class, wrong::authenticate);
		assertEquals(2, reader.getRetries());

		SmartcardSigner signer = new SmartcardSigner(device, application);
		signer.setAuthenticationPin(Secret.hide("123456".toCharArray()));
		// The right PIN restores the counter to 3, as checked next.
		signer.authenticate();
		assertEquals(3, reader.getRetries());
		byte[] data = "document".getBytes(StandardCharsets.UTF_8);
		// The signer is given the DER DigestInfo of the SHA-256 digest. Because of that, a plain
		// SHA256withRSA check over the raw data can verify the card's result.
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				MessageDigest.getInstance("SHA-256").digest(data)).getEncoded();
		byte[] signature = signer.sign(digestInfo);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(keyPair.getPublic());
		verifier.update(data);
		assertTrue(verifier.verify(signature));
	}
}
