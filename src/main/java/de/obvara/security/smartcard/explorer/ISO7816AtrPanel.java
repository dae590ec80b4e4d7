/*
 * Shows the connected card's detailed ATR as HTML on each showing, or "no card" when there is no
 * connection.
 */
package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class ISO7816AtrPanel extends CardDetailPanel {

	private JEditorPane cText;

	public ISO7816AtrPanel() {
		super();
		init();
	}

	public void eventShow() {
		super.eventShow();
		String text = (getCardConnection() == null) ? "no card"
				: getCardConnection().getCard().getAtr().toStringDetail();
		// The content type is set before the text, so the string is parsed as HTML; "no card" also
		// renders as HTML text.
		cText.setContentType("text/html");
		cText.setText(text);
	}

	@Override
	public String getLabel() {
		return "ATR";
	}

	private void init() {
		setLayout(new BorderLayout());

		cText = new JEditorPane();
		JScrollPane scrollingText = new JScrollPane(cText);
		add(scrollingText);
	}
}
