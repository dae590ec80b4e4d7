package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * Control reference data objects of ISO 7816-8 for MANAGE SECURITY ENVIRONMENT.
 */
public class CrdoTools {

	/** Reference of a public or secret key */
	public static final int TAG_KEY_REF_PUBLIC = 0x83;

	/** Reference of a private key */
	public static final int TAG_KEY_REF_PRIVATE = 0x84;

	/** Algorithm reference */
	public static final int TAG_ALGORITHM_REF = 0x80;

	/**
	 * Control reference data object 84, BER encoded, with the reference bytes as its value.
	 */
	public static TlvElement createKeyRefPrivate(byte[] reference) {
		return new Iso7816BerElement(TAG_KEY_REF_PRIVATE, reference);
	}

	/**
	 * The same with tag 83, for a public or secret key.
	 */
	public static TlvElement createKeyRefPublic(byte[] reference) {
		return new Iso7816BerElement(TAG_KEY_REF_PUBLIC, reference);
	}

	private CrdoTools() {
	}
}
