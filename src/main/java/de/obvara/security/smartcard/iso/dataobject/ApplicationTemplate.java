package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

import java.nio.charset.StandardCharsets;

/**
 * An application template (ISO 7816-4, tag 61) of EF.DIR: application identifier (4F) and
 * label (50).
 */
public class ApplicationTemplate {

	public static final int TAG = 0x61;

	private final TlvElement element;

	public ApplicationTemplate(TlvElement element) {
		this.element = element;
	}

	/**
	 * The value of the application identifier (4F) among the direct children, or null when it is
	 * absent.
	 */
	public byte[] getApplicationIdentifier() {
		TlvElement aid = element.getTemplate().getElementTagged(0x4F);
		return aid == null ? null : aid.getValue();
	}

	/**
	 * The application label, or <code>null</code>.
	 */
	public String getApplicationLabel() {
		TlvElement label = element.getTemplate().getElementTagged(0x50);
		// ISO-8859-1 maps every byte to one character, so any label bytes decode without error.
		return label == null ? null : new String(label.getValue(), StandardCharsets.ISO_8859_1);
	}

	public TlvElement getElement() {
		return element;
	}
}
