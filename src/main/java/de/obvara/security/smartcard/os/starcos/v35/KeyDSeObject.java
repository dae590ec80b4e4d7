package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * This class is the object representation of a security environment within a
 * KeyD Object.
 * 
 */
public class KeyDSeObject extends TlvTemplateBasedObject {

	static public final int CRT_AT = 0xA4;

	static public final int CRT_MAC = 0xB4;

	static public final int CRT_DS = 0xB6;

	static public final int CRT_CT = 0xB8;

	/**
	 * The SE reference is one byte; a missing or empty element gives 0.
	 */
	static public final int TAG_SE_REF = 0x80;

	static public final int TAG_SSEC = 0x9F22;

	static public final int TAG_TRANSMISSION_FORMAT = 0x89;

	static public final int TF_FORMAT2 = 0x12;

	public KeyDSeObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * This is the SE reference of the security environment
	 * 
	 * @return This is the SE reference of the security environment
	 */
	public int getSecurityEnvironmentReference() {
		TlvElement element = getElementTagged(TAG_SE_REF);
		if (element == null) {
			return 0;
		} else if (element.getLength() == 0) {
			return 0;
		}
		return 0xFF & element.getValueAt(0);
	}

	/**
	 * Returns -1 when the event template or its SSEC element is absent, or when the value is 0xFF.
	 */
	public int getSecurityStatusEvaluationCounter(int eventTag) {
		TlvElement eventData = getElementTagged(eventTag);
		if (eventData == null) {
			return -1;
		}
		TlvElement ssec = eventData.getTemplate().getElementTagged(TAG_SSEC);
		if (ssec == null) {
			return -1;
		}
		int value = TlvTools.asUnsignedInt(ssec);
		// 0xFF is treated like an absent counter, so callers see -1 either way.
		if (value == 0xFF) {
			return -1;
		}
		return value;
	}

	/**
	 * Defaults to TF_FORMAT2 when absent; a present value is not masked, so bytes of 0x80 and
	 * above come back negative.
	 */
	public int getTransmissionFormat() {
		TlvElement element = getElementTagged(TAG_TRANSMISSION_FORMAT);
		if (element == null) {
			return TF_FORMAT2;
		}
		return element.getValueAt(0);
	}
}
