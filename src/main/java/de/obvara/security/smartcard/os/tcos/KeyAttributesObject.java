package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * This class is the object representation of the key attributes within a keyd
 * object.
 */
public class KeyAttributesObject extends TlvTemplateBasedObject {

	static public final int TAG_83 = 0x83;

	static public final int TAG_8A = 0x8A;

	static public final int TAG_90 = 0x90;

	public KeyAttributesObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * Reads tag 0x8A as a signed int with no check that it is present.
	 */
	public int getLCS() {
		TlvElement element = getElementTagged(TAG_8A);
		return TlvTools.asInt(element);
	}

	/**
	 * This is the common reference attribute within all accessrules of the key.
	 * 
	 * @return The common reference attribute within all accessrules of the key.
	 */
	public int getReference() {
		// The reference is read unsigned with no check that it is present.
		TlvElement element = getElementTagged(TAG_83);
		return TlvTools.asUnsignedInt(element);
	}

}
