/*
 * Gives access to the data objects of a secure-messaging response template. The objects are the
 * encrypted data, the status and the MAC, each looked up by tag when asked for.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * A response protected by secure messaging (ISO 7816-4): encrypted data (87 or 85), status
 * (99) and the MAC (8E).
 */
public class SecureMessageResponse {

	/**
	 * Encrypted data with a padding-content indicator, tried first by getEncDataDO.
	 */
	public static final int TAG_ENCRYPTED_DATA = 0x87;

	/**
	 * Encrypted data in BER-TLV form, used only when tag 87 is absent.
	 */
	public static final int TAG_ENCRYPTED_DATA_BER = 0x85;

	public static final int TAG_PLAIN_DATA = 0x81;

	public static final int TAG_STATUS = 0x99;

	public static final int TAG_MAC = 0x8E;

	private final TlvTemplate template;

	public SecureMessageResponse(TlvTemplate template) {
		this.template = template;
	}

	/**
	 * The encrypted data object, or <code>null</code>.
	 */
	public TlvElement getEncDataDO() {
		// If both tags are present, tag 87 wins. If neither is present, the result is null.
		TlvElement element = template.getElementTagged(TAG_ENCRYPTED_DATA);
		return element != null ? element : template.getElementTagged(TAG_ENCRYPTED_DATA_BER);
	}

	public TlvElement getMacDO() {
		return template.getElementTagged(TAG_MAC);
	}

	public TlvElement getStatusDO() {
		return template.getElementTagged(TAG_STATUS);
	}

	public TlvTemplate getTemplate() {
		return template;
	}
}
