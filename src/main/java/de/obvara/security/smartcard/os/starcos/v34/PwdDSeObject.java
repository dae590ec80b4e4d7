/*
 * Reads one password security environment: its reference (tag 0x80), its security status
 * evaluation counter (0x9FE2) and its transmission format (0x89). Each getter has a default for
 * when its tag is absent.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * The PwdD security environment object TLV structure
 * 
 */
public class PwdDSeObject extends TlvTemplateBasedObject {

	public static final int TAG_SE = 0x80;
	
	public static final int TAG_TRANSMISSION_FORMAT = 0x89;
	
	public static final int TAG_SSEC = 0x9FE2;

	// Starcos specific format 2
	public static final int TF_FORMAT2 = 0x12;

	public PwdDSeObject(TlvTemplate template) {
		super(template);
	}

	public int getSecurityEnvironmentReference() {
		TlvElement reference = getElementTagged(TAG_SE);
		// An absent or empty reference yields 0, which looks the same as a real reference of 0.
		if (reference == null || reference.getLength() == 0) {
			return 0;
		}
		return reference.getValueAt(0) & 0xff;
	}

	/**
	 * Returns the security status evaluation counter
	 * 
	 * @return The current secure status evaluation counter value, -1 if no
	 *         ssec
	 */
	public int getSecurityStatusEvaluationCounter() {
		TlvElement ssecElement = getElementTagged(TAG_SSEC);
		if (ssecElement == null) {
			return -1;
		}
		int ssec = TlvTools.asUnsignedInt(ssecElement);
		// A stored 0xff is also reported as -1, the same as a missing counter.
		return ssec == 0xff ? -1 : ssec;
	}
	
	public int getTransmissionFormat() {
		TlvElement transmissionFormat = getElementTagged(TAG_TRANSMISSION_FORMAT);
		// Defaults to format 2 (0x12, decimal 18). The stored byte is returned without masking, so
		// values of 0x80 and above come back negative.
		if (transmissionFormat == null) {
			return TF_FORMAT2;
		} else {
			return transmissionFormat.getValueAt(0);
		}
	}

	
}
