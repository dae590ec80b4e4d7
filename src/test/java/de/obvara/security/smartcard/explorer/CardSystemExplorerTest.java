/*
 * Drives the CardSystemExplorer Swing UI with a PKCS#15 card. The test registers a
 * StandinCardTerminal through the card system's own reader adapter and sets an outlet that offers
 * only the PKCS#15 product. It then hands the connection to the explorer and builds the root's
 * children. A CIA node and a node whose panel is a CardletPanel must both appear. From that
 * panel's combo box it runs the debug card cardlet, which must refuse the card, and then the
 * authentication cardlet with the PIN supplied through PasswordProvider. A second test starts the
 * explorer through main and checks that card products and a Swing PIN source were set, then
 * disposes every frame.
 */
package de.obvara.security.smartcard.explorer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.obvara.security.TestKeys;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.cardlet.app.AppAuthenticationCardletFactory;
import de.obvara.security.smartcard.cardlet.debugcard.SPEVerifyCardletFactory;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.ICardProductOutlet;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;

import standin.card.StandinCardTerminal;

/**
 * The card system explorer shows a PKCS#15 card in a reader with its CIA node and the cardlet
 * launcher; the launcher offers the cardlets of de.obvara.security.smartcard.cardlet, and the
 * debug card cardlet refuses a card that is no debug card. Started by its main, it has the card
 * products of the instruments and its PIN dialog.
 */
class CardSystemExplorerTest {

	private ICardTerminal terminal;

	/**
	 * The outlet, password provider and terminal are global, so each test's values are cleared
	 * after it.
	 */
	@AfterEach
	void reset() {
		CardProductOutlet.set(null);
		PasswordProvider.set(null);
		if (terminal != null) {
			((CardSystem) CardSystem.get()).unregisterCardTerminal(terminal);
		}
	}

	@Test
	void explorerShowsCardAndRunsCardlet() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Card Holder,O=Example,C=DE", keyPair);
		StandinCardTerminal reader = new StandinCardTerminal(keyPair, certificate, "123456");
		// the card system's own reader adapter, as it makes one for each PC/SC reader
		Constructor<?> adapter = Class.forName(CardSystem.class.getName() + "$PcscCardTerminal")
				.getDeclaredConstructor(javax.smartcardio.CardTerminal.class);
		// The adapter is a nested class in another package, reached through reflection.
		// setAccessible is needed to call its constructor from here.
		adapter.setAccessible(true);
		terminal = (ICardTerminal) adapter.newInstance(reader);
		((CardSystem) CardSystem.get()).registerCardTerminal(terminal);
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
		ICardConnection connection = terminal.getCard().connect(false);

		CardSystemExplorer explorer = new CardSystemExplorer();
		// The explorer's tree is built for this connection, and its root is read back from the
		// first JTree found.
		explorer.onCardConnectionChange(connection);
		JTree tree = find(explorer, JTree.class).get(0);
		CardExplorerNode root = (CardExplorerNode) tree.getModel().getRoot();
		// Builds the root's children explicitly before they are counted and searched.
		root.createChildren();
		CardExplorerNode cia = null;
		CardExplorerNode cardlets = null;
		// The CIA node is recognised by its type and the cardlet node by its panel; if several
		// match, the last one is kept.
		for (int i = 0; i < root.getChildCount(); i++) {
			CardExplorerNode node = (CardExplorerNode) root.getChildAt(i);
			if (node instanceof ISO7816CiaNode) {
				cia = node;
			}
			if (node.getPanel() instanceof CardletPanel) {
				cardlets = node;
			}
		}
		assertNotNull(cia, "PKCS#15 card not recognised");
		assertNotNull(cardlets);

		// Selects the cardlet node in the tree, as a user would before using its panel.
		tree.setSelectionPath(new TreePath(new Object[] { root, cardlets }));
		CardletPanel panel = (CardletPanel) cardlets.getPanel();
		JComboBox<?> combo = find(panel, JComboBox.class).get(0);
		// Picks the SPEVerifyCardletFactory entry; the assertion after the loop fails if the combo
		// does not offer it.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i) instanceof SPEVerifyCardletFactory) {
				combo.setSelectedIndex(i);
			}
		}
		assertTrue(combo.getSelectedItem() instanceof SPEVerifyCardletFactory,
				"cardlets of de.obvara.security.smartcard.cardlet not offered");
		// The cardlet's output is read from the first text area in the panel. A PKCS#15 card is no
		// debug card, so the refusal text is expected.
		panel.doCardletRun();
		String text = find(panel, JTextArea.class).get(0).getText();
		assertTrue(text.contains("must use a debug card"), text);

		// the authentication cardlet signs through PSO DECIPHER with the PIN of the card
		PasswordProvider.set(() -> Secret.hide("123456".toCharArray()));
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i) instanceof AppAuthenticationCardletFactory) {
				combo.setSelectedIndex(i);
			}
		}
		panel.doCardletRun();
		text = find(panel, JTextArea.class).get(0).getText();
		assertTrue(text.contains("authentication application tests finished successfully"), text);
	}

	@Test
	void mainLoadsCardProductsAndPinDialog() throws Exception {
		// main is expected to set both the card product outlet and the PIN source. The finally
		// block disposes every frame, so no window stays open after the test.
		CardSystemExplorer.main(new String[0]);
		try {
			assertTrue(CardProductOutlet.get().getCardProductFactories().length > 0, "no card products");
			assertTrue(PasswordProvider.get() instanceof SwingPasswordProvider, "no PIN source");
		} finally {
			PasswordProvider.set(null);
			for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
				frame.dispose();
			}
		}
	}

	/**
	 * Searches the component tree depth first, parent before children and in getComponents order,
	 * including the component itself. So get(0) is the first match in that order.
	 */
	private static <C> List<C> find(Component component, Class<C> type) {
		List<C> result = new ArrayList<>();
		if (type.isInstance(component)) {
			result.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}
}
