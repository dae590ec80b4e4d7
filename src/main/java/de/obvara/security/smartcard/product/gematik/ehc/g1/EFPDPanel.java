/*
 * Explorer panel that, each time it is shown, reads the XML block of EF.PD using length-slot mode
 * and displays it in a scrolling text area.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.security.smartcard.explorer.CardDetailPanel;
import de.obvara.security.smartcard.product.gematik.ehc.common.IReadXMLData;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EFPDPanel extends CardDetailPanel {

	private JTextArea cText;

	public EFPDPanel() {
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
			// Failures are returned as text rather than thrown, so the panel always shows
			// something.
			if (getCardProduct() == null) {
				return "no card product";
			}
			IReadXMLData readXMLData = getCardProduct().createCardApplication(getCardConnection(), IReadXMLData.class);
			readXMLData.setFileSystemId("EF.PD");
			// With length slot 0, the length is read from bytes 0-1 and the compressed data starts
			// at byte 2.
			readXMLData.setLengthSlot(0);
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
