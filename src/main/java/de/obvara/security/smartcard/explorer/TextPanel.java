/*
 * A detail panel whose label is fixed at construction. Its text is shown in a read-only text area
 * that scrolls and fills the panel.
 */
package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A detail panel showing a fixed text.
 */
public class TextPanel extends CardDetailPanel {

	private static final long serialVersionUID = 1L;

	private final String label;

	public TextPanel(String label, String text) {
		super();
		this.label = label;
		// BorderLayout with the scroll pane in CENTER makes the text area take up all the panel's
		// space.
		setLayout(new BorderLayout());
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		add(new JScrollPane(area), BorderLayout.CENTER);
	}

	@Override
	public String getLabel() {
		return label;
	}
}
