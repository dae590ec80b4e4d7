/*
 * Extends the hex view with a BER-TLV tree: setBytes writes the dump first, then tries to parse
 * the whole array as one template and, on success, appends one indented line per element; any
 * parse failure leaves only the dump.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;

/**
 * Shows bytes as a hex dump and, when they parse as BER-TLV, as a tree of data objects.
 */
public class BinaryMultiViewer extends BinaryViewer {

	private static final long serialVersionUID = 1L;

	public BinaryMultiViewer() {
		super();
	}

	private static void print(StringBuilder sb, TlvTemplate template, String indent, int depth) {
		for (TlvElement element : template) {
			sb.append(indent).append(Integer.toHexString(element.getIdentifier()).toUpperCase()).append(" (") //$NON-NLS-1$
					.append(element.getLength()).append(")"); //$NON-NLS-1$
			boolean constructed = false;
			int id = element.getIdentifier();
			// Shifts a multi-byte tag down to its first byte, where bit 0x20 marks a constructed
			// object; e.g. tag 0x7F21 becomes 0x7F, which has 0x20 set, while 0x5A stays and does
			// not.
			while (id > 0xff) {
				id >>>= 8;
			}
			// Nesting stops at depth 8; a constructed element whose value does not parse as
			// children falls back to a hex value line.
			if ((id & 0x20) != 0 && depth < 8) {
				try {
					TlvTemplate children = element.getTemplate();
					sb.append('\n');
					print(sb, children, indent + "  ", depth + 1); //$NON-NLS-1$
					constructed = true;
				} catch (IllegalStateException e) {
					// shown as value
				}
			}
			if (!constructed) {
				sb.append(' ');
				for (byte b : element.getValue()) {
					sb.append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
				}
				sb.append('\n');
			}
		}
	}

	@Override
	public void setBytes(byte[] bytes) {
		StringBuilder sb = new StringBuilder(dump(bytes));
		if (bytes != null && bytes.length > 0) {
			try {
				TlvTemplate template = Iso7816BerElement.parseTemplate(bytes, 0, bytes.length);
				sb.append("\nBER-TLV:\n"); //$NON-NLS-1$
				print(sb, template, "", 0); //$NON-NLS-1$
			} catch (IOException | RuntimeException e) {
				// no TLV structure
			}
		}
		text.setText(sb.toString());
		text.setCaretPosition(0);
	}
}
