package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * Access conditions of a card object: the security attribute data object (tag 86) sent when
 * the object is created.
 */
public class AccessConditions {

	public static final int TAG = 0x86;

	private final TlvElement element;

	/**
	 * Wraps the bytes as a SIMPLE-TLV element with tag 86.
	 */
	public AccessConditions(byte[] securityAttributes) {
		this.element = new Iso7816SimpleElement(TAG, securityAttributes);
	}

	/**
	 * The element is kept as given; its tag is not checked.
	 */
	public AccessConditions(TlvElement element) {
		this.element = element;
	}

	public TlvElement getElement() {
		return element;
	}
}
