/*
 * Shows a text description of the card product on the active connection, rebuilt on each showing.
 * The product is found from the connection. For a CiCardProduct, the info resource named by its
 * factory is loaded as UTF-8 text. Every other outcome ends in a short status text in the same
 * text area.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.stream.StreamTools;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardInfoPanel extends CardDetailPanel {

	private JTextArea cText;

	public CardInfoPanel() {
		super();
		init();
	}

	public void eventShow() {
		super.eventShow();
		String text;
		if (getCardConnection() == null) {
			text = "no card";
		} else {

			try {
				ICardProduct product = CardProductTools
						.getCardProduct(getCardConnection());
				if (product instanceof CiCardProduct) {
					String cardInfoFileName = ((CiCardProduct) product)
							.getFactory().getCardInfoFile();

					InputStream in = null;
					try {
						in = CiCardProduct.class
								.getResourceAsStream(cardInfoFileName);
						text = StreamTools.toString(in,
								StandardCharsets.UTF_8);
					} catch (IOException e) {
						text = "error reading card info";
					} finally {
						// Runs after both a successful read and an IOException, so the stream is
						// released either way.
						StreamTools.close(in);
					}
				} else {
					text = "no card info available";
				}
			} catch (CardApplicationException e) {
				// A connection whose product cannot be determined lands here rather than reaching
				// the text area as an exception.
				text = "unknown card product";
			}
		}
		cText.setText(text);

	}

	@Override
	public String getLabel() {
		return "Card Info";
	}

	private void init() {
		setLayout(new BorderLayout());

		cText = new JTextArea();
		JScrollPane scrollingText = new JScrollPane(cText);
		add(scrollingText);
	}
}
