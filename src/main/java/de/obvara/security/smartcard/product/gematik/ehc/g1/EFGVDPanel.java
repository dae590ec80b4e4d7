/*
 * Explorer panel that, each time it is shown, reads the EF.VD XML block addressed by header slots
 * 2 and 3 and displays it in a scrolling text area.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.explorer.CardDetailPanel;
import de.obvara.security.smartcard.product.gematik.ehc.common.IReadXMLData;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EFGVDPanel extends CardDetailPanel {

	private JTextArea cText;

	public EFGVDPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		cText.setText(getText());
	}

	protected String getText() {
		try {
			// Nothing is thrown to the caller. A missing product gives a message, and any failure
			// is shown as its stack trace text.
			if (getCardProduct() == null) {
				return "no card product";
			}
			IReadXMLData readXMLData = getCardProduct().createCardApplication(getCardConnection(), IReadXMLData.class);
			// Slots 2 and 3 place the start offset in bytes 4-5 and the inclusive end offset in
			// bytes 6-7 of EF.VD.
			readXMLData.setFileSystemId("EF.VD");
			readXMLData.setOffsetStartSlot(2);
			readXMLData.setOffsetEndSlot(3);
			return readXMLData.readContent();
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
