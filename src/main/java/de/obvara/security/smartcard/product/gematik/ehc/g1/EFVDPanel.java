/*
 * Explorer panel that, each time it is shown, reads the EF.VD XML block addressed by header slots
 * 0 and 1 and displays it in a scrolling text area.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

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
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		cText.setText(getText());
	}

	protected String getText() {
		try {
			// Failures, including a missing product, become displayed text instead of exceptions.
			if (getCardProduct() == null) {
				return "no card product";
			}
			IReadXMLData readXMLData = getCardProduct().createCardApplication(getCardConnection(), IReadXMLData.class);
			readXMLData.setFileSystemId("EF.VD");
			// Slots 0 and 1 put the start offset in bytes 0-1 and the inclusive end offset in
			// bytes 2-3. The second block of the same file uses slots 2 and 3.
			readXMLData.setOffsetStartSlot(0);
			readXMLData.setOffsetEndSlot(1);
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
