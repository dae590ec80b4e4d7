/*
 * Checks that a PIN the card refuses is not reused from the PIN cache, so the next signature asks
 * the dialog again. The test points the card system at a terminal class through a system property,
 * registers a factory for a PKCS#15 card info file and installs Dialog as the global password
 * provider. A CachedPasswordProvider over a new PasswordProvider is the PIN source it gives the
 * application. reset clears all three global settings afterwards.
 */
package de.obvara.security.smartcard.model.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.ICardProductOutlet;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.CachedPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.MessageTools;

import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Deque;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The cardlets' PIN source (a cache over the program's default PIN dialog) takes the
 * prompt text they set; a PIN the card refused (retries left in the answer) is not kept, so the
 * next attempt asks again instead of spending another retry.
 */
class CardPinPromptTest {

	/** The PIN dialog: answers the queued PINs and keeps the prompt it was given. */
	static class Dialog implements IPasswordProvider, IPrompter {
		/**
		 * PINs handed out in order, one per getPassword call, so the queue must hold one PIN for
		 * each expected prompt.
		 */
		final Deque<String> answers = new ArrayDeque<>();

		IMessage message;

		/**
		 * Number of prompts; the test expects two, one for each PIN.
		 */
		int asked;

		public Secret getPassword() {
			asked++;
			return Secret.hide(answers.poll().toCharArray());
		}

		public Object getMessage() {
			return message;
		}

		public void setMessage(IMessage message) {
			// A null message keeps the earlier prompt instead of clearing it.
			this.message = message == null ? this.message : message;
		}

		public void setTitle(IMessage title) {
		}
	}

	@AfterEach
	void reset() {
		PasswordProvider.set(null);
		CardProductOutlet.set(null);
		System.clearProperty(CardSystem.PROP_TERMINALS);
	}

	@Test
	void refusedPinAskedAgain() throws Exception {
		System.setProperty(CardSystem.PROP_TERMINALS, "standin.card.StandinCardTerminal");
		CiCardProductFactory factory = new CiCardProductFactory();
		factory.setCardInfoFile("/de/obvara/security/smartcard/product/pkcs15/pkcs15.xml");
		CardProductOutlet.set(new ICardProductOutlet() {
			public ICardProductFactory[] getCardProductFactories() {
				return new ICardProductFactory[] { factory };
			}

			public void registerCardProductFactory(ICardProductFactory f) {
			}

			public void unregisterCardProductFactory(ICardProductFactory f) {
			}
		});
		Dialog dialog = new Dialog();
		dialog.answers.add("999999");
		dialog.answers.add("123456");
		PasswordProvider.set(dialog);
		// First terminal of the card system chosen by the property set above; connect(false) asks
		// for non-exclusive access.
		ICardConnection connection = CardSystem.get().getCardTerminals()[0].getCard().connect(false);
		IAdvSignApplication application = CardProductTools.getCardProduct(connection)
				.createCardApplication(connection, IAdvSignApplication.class);
		// SPE is turned off so that the sign calls take their PIN from the provider set below,
		// which the prompt count relies on.
		application.setDisableSPE(true);
		// Any supported certificate will do, so the first one is taken.
		application.setCardHolderCertificate(application.getSupportedCardHolderCertificates().iterator().next());
		CachedPasswordProvider pins = new CachedPasswordProvider(new PasswordProvider());
		// as the SPE and change credential cardlets tell the prompt
		((IPrompter) pins).setMessage(MessageTools.createMessage("", "card PIN"));
		assertEquals("card PIN", dialog.message.getString());
		application.setPasswordProvider(pins);
		// DER-encoded DigestInfo for SHA-256 over the text, the input that sign is given here.
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
				MessageDigest.getInstance("SHA-256").digest("document".getBytes())).getEncoded();

		// The first sign gets 999999, which the card refuses.
		CardAuthenticationFailedException refused = assertThrows(CardAuthenticationFailedException.class,
				() -> application.sign(digestInfo));
		// 63C2 is the ISO status for a failed verification with two retries left.
		assertTrue(refused.getMessage().startsWith("63C2"), refused.getMessage());
		// The second sign asks again and gets 123456. Had the cache kept 999999, the dialog would
		// be asked only once and this sign would fail too.
		assertNotNull(application.sign(digestInfo));
		assertEquals(2, dialog.asked);
	}
}
