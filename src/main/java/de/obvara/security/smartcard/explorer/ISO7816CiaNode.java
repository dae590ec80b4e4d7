/*
 * A tree node for a PKCS#15 structure rooted at a given card file. When its children are built, it
 * parses the structure through Pkcs15Structure. It then adds one text panel node per part, in a
 * fixed order: token info, object directory file, and the certificate, authentication, private-key
 * and public-key directories.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;

public class ISO7816CiaNode extends CardExplorerNode {

	private final CardFileSelector file;

	public ISO7816CiaNode(final CardExplorer explorer,
			ICardConnection cardConnection, CardFileSelector file) {
		super(explorer, cardConnection);
		// The label uses the selector's toString form, prefixed with "CIA ".
		setLabel("CIA " + file.toString());
		this.file = file;
	}

	@Override
	protected void basicCreateChildren() {
		super.basicCreateChildren();
		try {
			// Parsing runs each time the children are created, using the node's card product,
			// connection and file.
			Pkcs15Structure structure = Pkcs15Structure.getPkcs15(
					getCardProduct(), getCardConnection(), getFile(), null);
			// Each child node displays the string form of one part under a fixed title.
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
					new TextPanel("TokenInfo", structure
							.getP15TokenInfo().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
					new TextPanel("ODF", structure
							.getP15ObjectDirectoryFile().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
					new TextPanel("Certificate", structure
							.getP15CertificateObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
					new TextPanel("Authentication", structure
							.getP15AuthenticationObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
					new TextPanel("PrivateKey", structure
							.getP15PrivateKeyObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
					new TextPanel("PublicKey", structure
							.getP15PublicKeyObjectDirectory().toString())));
		} catch (Exception e) {
		}
	}

	protected CardFileSelector getFile() {
		return file;
	}
}
