package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * A security environment template (tag 7B) of a cryptographic reference template in a TCOS
 * keyd file: the security environment number (80) and its control reference templates.
 */
public class SecurityEnvironmentTemplateObject extends TlvTemplateBasedObject {

	/**
	 * Tag of the security environment number inside a 7B template.
	 */
	static public final int TAG_80 = 0x80;

	public SecurityEnvironmentTemplateObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * The security environment number, -1 when absent.
	 */
	public int getSecurityEnvironment() {
		TlvElement element = getElementTagged(TAG_80);
		// An absent 80 element gives -1; a present one is read as unsigned.
		return element == null ? -1 : TlvTools.asUnsignedInt(element);
	}
}
