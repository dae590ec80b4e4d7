package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * This class is the object representation of a keyd object.
 */
public class KeydObject extends TlvTemplateBasedObject {

	static public final int TAG_A0 = 0xA0;

	static public final int TAG_A4 = 0xA4;

	static public final int TAG_B4 = 0xB4;

	static public final int TAG_B6 = 0xB6;

	static public final int TAG_B8 = 0xB8;

	public KeydObject(TlvTemplate template) {
		super(template);
	}

	public KeyAttributesObject getKeyAttributes() {
		// Throws NullPointerException when the record has no 0xA0 key attributes template.
		return new KeyAttributesObject(getElementTagged(TAG_A0).getTemplate());
	}

	/**
	 * A key supports an application class only if an element with that tag is present.
	 */
	public boolean supportsApplicationClass(int tag) {
		return getElementTagged(tag) != null;
	}

	/**
	 * Whether the key supports the authentication application class.
	 * 
	 * @return true if the authentication application class is present
	 */
	public boolean supportsAuthentication() {
		return supportsApplicationClass(TAG_A4);
	}

	/**
	 * Whether the key supports the checksum application class.
	 * 
	 * @return true if the checksum application class is present
	 */
	public boolean supportsChecksum() {
		return supportsApplicationClass(TAG_B4);
	}

	/**
	 * Whether the key supports the digital signature application class.
	 * 
	 * @return true if the digital signature application class is present
	 */
	public boolean supportsDigitalSignature() {
		return supportsApplicationClass(TAG_B6);
	}

	/**
	 * Whether the key supports the encryption application class.
	 * 
	 * @return true if the encryption application class is present
	 */
	public boolean supportsEncryption() {
		return supportsApplicationClass(TAG_B8);
	}

}
