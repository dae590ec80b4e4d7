/*
 * Swing detail panel that reads card content through an IReadXMLData application each time it is
 * shown and displays it in a scrollable text area. The read is bounded by offset slots 0 and 1; a
 * missing card product gives a fixed message and any exception is shown as its stack trace.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g2;

import de.obvara.security.smartcard.explorer.CardDetailPanel;
import de.obvara.security.smartcard.product.gematik.ehc.common.IReadXMLData;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EFVDPanel extends CardDetailPanel {

	private JTextArea cText;

	public EFVDPanel() {
		super();
		// cText is created here; eventShow depends on it already existing.
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		cText.setText(getText());
	}

	protected String getText() {
		try {
			if (getCardProduct() == null) {
				return "no card product"; //$NON-NLS-1$
			}
			IReadXMLData app = getCardProduct().createCardApplication(
					getCardConnection(), IReadXMLData.class);
			app.setFileSystemId("");
			// Slots 0 and 1 pick the start and end offsets; EFGVDPanel uses 2 and 3 for a
			// different section.
			app.setOffsetStartSlot(0);
			app.setOffsetEndSlot(1);
			return app.readContent();
		} catch (Exception e) {
			return ExceptionTools.getStackTraceString(e);
		}
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		add(new JScrollPane(cText));
	}

}
