package de.obvara.security.smartcard.explorer;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows bytes as a hex dump (offset, hex, ASCII).
 */
public class BinaryViewer extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;

	protected final JTextArea text = new JTextArea();

	public BinaryViewer() {
		super();
		setLayout(new BorderLayout());
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	/**
	 * A hex dump of <code>bytes</code>, 16 bytes a line.
	 */
	public static String dump(byte[] bytes) {
		// null gives an empty dump; an empty array does too, as no line is written.
		if (bytes == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (int line = 0; line < bytes.length; line += 16) {
			// Four hex digits of offset, e.g. 20 bytes give lines "0000" and "0010".
			sb.append(String.format("%04X  ", line)); //$NON-NLS-1$
			StringBuilder ascii = new StringBuilder();
			for (int i = line; i < line + 16; i++) {
				if (i < bytes.length) {
					int b = bytes[i] & 0xff;
					sb.append(String.format("%02X ", b)); //$NON-NLS-1$
					// Only printable ASCII 0x20..0x7E is shown; other bytes show as '.'.
					ascii.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
				} else {
					// Pads a short last line, three characters a missing byte, so its ASCII column
					// lines up with full lines.
					sb.append("   "); //$NON-NLS-1$
				}
			}
			sb.append(' ').append(ascii).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Shows <code>bytes</code>; <code>null</code> clears the view.
	 */
	public void setBytes(byte[] bytes) {
		text.setText(dump(bytes));
		text.setCaretPosition(0);
	}
}
