package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * The KeyD SE object TLV structure
 */
public class KeyDSeObject extends TlvTemplateBasedObject {
	public static final int CRT_AT = 0xA4;

	public static final int CRT_MAC = 0xB4;

	public static final int CRT_DS = 0xB6;

	public static final int CRT_CT = 0xB8;

	public static final int TAG_REFERENCE = 0x80;

	public static final int TAG_SSEC = 0x9FE2;

	public KeyDSeObject(TlvTemplate template) {
		super(template);
	}

	public int getSecurityEnvironmentReference() {
		TlvElement reference = getElementTagged(TAG_REFERENCE);
		// A missing or empty reference element gives 0.
		if (reference == null || reference.getLength() == 0) {
			return 0;
		}
		return reference.getValueAt(0) & 0xff;
	}

	/**
	 * Returns the security status evaluation counter
	 * 
	 * @param tag
	 *            the tag of the usage container (A4, B6 or B8)
	 * @return The current secure status evaluation counter value, -1 if no ssec
	 */
	public int getSecurityStatusEvaluationCounter(int tag) {
		TlvElement usage = getElementTagged(tag);
		if (usage == null) {
			return -1;
		}
		TlvElement ssecElement = usage.getTemplate().getElementTagged(TAG_SSEC);
		if (ssecElement == null) {
			return -1;
		}
		int ssec = TlvTools.asUnsignedInt(ssecElement);
		// 0xFF is reported as -1, the same as "no counter present".
		return ssec == 0xff ? -1 : ssec;
	}

	public int getTransmissionFormat() {
		TlvElement transmissionFormat = getElementTagged(0x89);
		if (transmissionFormat == null) {
			// 18 is 0x12, the same default as PwdDSeObject.TF_FORMAT2.
			return 18;
		} else {
			// getValueAt returns a byte here without masking, so values of 0x80 and above come
			// back negative.
			return transmissionFormat.getValueAt(0);
		}
	}
}
