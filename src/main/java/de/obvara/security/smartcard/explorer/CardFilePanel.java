/*
 * Shows the contents of one card file, chosen by a CardFileSelector, in a binary viewer. A
 * transparent file is shown whole; a record file is shown one record at a time, with previous and
 * next buttons. eventShow reads the file into a CardFileContent on each showing and resets to the
 * first record. updateViewRecord then keeps the index in range and hands the record bytes to the
 * viewer. setSelector has to be called before the panel is shown, or the viewer is only cleared.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CardFilePanel extends CardDetailPanel {

	private JButton cNext;

	private JButton cPrev;

	private JLabel cRecordNo;

	private JLabel cMessage;

	private CardFileSelector selector;

	private JPanel cRecordControl;

	/**
	 * Zero-based index of the record in view. It may step out of range in onNext or onPrev, and
	 * updateViewRecord pulls it back in.
	 */
	private int recordIndex;

	/**
	 * Content read during the last eventShow that had both a connection and a selector.
	 */
	private CardFileContent content;

	private BinaryViewer cViewer;

	public CardFilePanel() {
		super();
		init();
	}

	public void eventShow() {
		super.eventShow();
		// Without a connection or a selector, nothing is read. The viewer is emptied, and the old
		// content and index stay as they were.
		if (getCardConnection() == null || getSelector() == null) {
			cViewer.setBytes(null);
			return;
		}
		// Every showing starts again at the first record.
		recordIndex = 0;
		content = new CardFileContent(getCardConnection(), getSelector());
		updateViewRecord();
	}

	public CardFileSelector getSelector() {
		return selector;
	}

	private void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		cRecordControl = new JPanel();
		cRecordControl.setLayout(new GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(cRecordControl, gridBagConstraints);

		cPrev = new JButton("<");
		cPrev.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onPrev();
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		cRecordControl.add(cPrev, gridBagConstraints);

		cRecordNo = new JLabel();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		cRecordControl.add(cRecordNo, gridBagConstraints);

		cNext = new JButton(">");
		cNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onNext();
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		cRecordControl.add(cNext, gridBagConstraints);


		cMessage = new JLabel();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		cRecordControl.add(cMessage, gridBagConstraints);

		cViewer = new BinaryMultiViewer();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		add(cViewer, gridBagConstraints);
	}

	/**
	 * Steps forward with no bound check and relies on updateViewRecord to clamp. Example: with 3
	 * records at index 2, the index becomes 3, is clamped back to 2, and the last record stays in
	 * view.
	 */
	protected void onNext() {
		recordIndex++;
		updateViewRecord();
	}

	protected void onPrev() {
		recordIndex--;
		updateViewRecord();
	}

	public void setSelector(CardFileSelector selector) {
		this.selector = selector;
	}

	/**
	 * Picks one of three views. A read error puts its message in the record bar. A transparent
	 * file shows entry 0 and hides the bar. A record file shows the clamped record and its number.
	 */
	protected void updateViewRecord() {
		if (content.getException() == null) {
			if (content.getInfo().isTransparent()) {
				// A transparent file's bytes are taken from the first entry of the records array.
				byte[] content = this.content.getRecords()[0];
				cViewer.setBytes(content);
				cRecordControl.setVisible(false);
			} else {
				if (recordIndex < 0) {
					recordIndex = 0;
				}
				// With zero records the index stays at 0 and an empty view is shown.
				if (recordIndex >= content.getRecords().length) {
					// Example: with 4 records and index 7, the index becomes 3. With 0 records,
					// max(-1, 0) gives 0.
					recordIndex = Math.max(content.getRecords().length - 1, 0);
				}
				byte[] content = this.content.getRecords().length == 0 ? null
						: this.content.getRecords()[recordIndex];
				cViewer.setBytes(content);
				// The number is shown zero-based, so the first record reads "0".
				cRecordNo.setText("" + recordIndex);
				cRecordControl.setVisible(true);
			}
		} else {
			// The bar is made visible because cMessage sits inside it.
			cRecordControl.setVisible(true);
			cMessage.setText(content.getException().getLocalizedMessage());

		}
	}
}
