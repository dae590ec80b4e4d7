/*
 * Wraps one parsed KeyD TLV template and reads key metadata from it: counters, life cycle state,
 * the reference held in the first element, and the nested 0x7B security environment templates,
 * which are turned into KeyDSeObject views as they are iterated. Missing elements fall back to
 * fixed defaults that differ from getter to getter, so callers must know each one's sentinel.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

/**
 * The KeyD object TLV structure
 */
public class KeyDObject extends TlvTemplateBasedObject {

	public static final int TAG_88 = 0x88;

	public static final int TAG_LCS = 0x8A;

	public static final int TAG_98 = 0x98;

	public static final int TAG_SECURITY_MECHANISM = 0x7B;

	public static final int TAG_KFPC = 0x90;

	public static final int TAG_OPERATION_COUNTER = 0x91;

	public static final int TAG_GENERATION_COUNTER = 0x92;

	public static final int TAG_KEY_RETRY_COUNTER = 0x96;

	public static final int LCS_INITIAL = 0x03;

	public static final int LCS_DEACTIVATED = 0x04;

	public static final int LCS_ACTIVATED = 0x05;

	public KeyDObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * Returns -1 when tag 0x92 is absent; otherwise the element's value converted by
	 * TlvTools.asUnsignedInt.
	 */
	public int getGenerationCounter() {
		TlvElement gc = getElementTagged(TAG_GENERATION_COUNTER);
		if (gc == null) {
			return -1;
		} else {
			return TlvTools.asUnsignedInt(gc);
		}
	}

	public int getKFPC() {
		TlvElement kfpc = getElementTagged(TAG_KFPC);
		// An absent KFPC reads as 0, not as -1 like the two counters.
		if (kfpc == null) {
			return 0;
		} else {
			return TlvTools.asUnsignedInt(kfpc);
		}
	}

	public int getLifeCycleState() {
		TlvElement lcs = getElementTagged(TAG_LCS);
		// An absent LCS element counts as activated; otherwise only the first value byte is used,
		// masked to the range 0 to 255.
		if (lcs == null) {
			return LCS_ACTIVATED;
		} else {
			return lcs.getValueAt(0) & 0xff;
		}
	}

	public int getOperationCounter() {
		TlvElement gc = getElementTagged(TAG_OPERATION_COUNTER);
		if (gc == null) {
			return -1;
		} else {
			return TlvTools.asUnsignedInt(gc);
		}
	}

	/**
	 * Reference id and version are the first and second value bytes of the first element, whatever
	 * its tag; with no elements both return 0.
	 */
	public int getReferenceId() {
		TlvElement tlv98 = getElementAt(0);
		if (tlv98 == null) {
			return 0;
		}
		return tlv98.getValueAt(0) & 0xff;
	}

	public int getReferenceVersion() {
		TlvElement tlv98 = getElementAt(0);
		if (tlv98 == null) {
			return 0;
		}
		return tlv98.getValueAt(1) & 0xff;
	}

	/**
	 * Linear scan that returns the first environment whose 0x80 reference equals ref, or null. A
	 * ref of 0 also matches environments that lack a reference, since those report 0.
	 */
	public KeyDSeObject getSecurityEnvironment(int ref) {
		Iterator<KeyDSeObject> it = getSecurityEnvironments();
		while (it.hasNext()) {
			KeyDSeObject keydSE = it.next();
			if (keydSE.getSecurityEnvironmentReference() == ref) {
				return keydSE;
			}
		}
		return null;
	}

	/**
	 * Every call starts a fresh iterator over the 0x7B children, and each child is wrapped only
	 * when the iterator reaches it.
	 */
	public Iterator<KeyDSeObject> getSecurityEnvironments() {
		Iterator<TlvElement> it = getTemplate().iteratorTagged(
				TAG_SECURITY_MECHANISM);
		return new ConversionIterator<TlvElement, KeyDSeObject>(it) {
			@Override
			protected KeyDSeObject createTargetObject(TlvElement sourceObject) {
				TlvTemplate template = sourceObject.getTemplate();
				return new KeyDSeObject(template);
			}
		};
	}
}
