/*
 * Wraps the TLV template of one key descriptor record and turns its tagged fields into ints, using
 * a fixed value when a tag is absent: -1 for the counters and KFPC, 0 for the references and
 * minimum length, and LCS_ACTIVATED for the life cycle state. Nested 0x7B elements are wrapped as
 * KeyDSeObject only while getSecurityEnvironments is being iterated, and getSecurityEnvironment
 * scans that iterator for one SE reference.
 */
package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

/**
 * This class is the object representation of a KeyD Object.
 * 
 */
public class KeyDObject extends TlvTemplateBasedObject {

	static public final int TAG_88 = 0x88;

	static public final int TAG_LCS = 0x8A;

	static public final int TAG_KFPC = 0x90;

	static public final int TAG_98 = 0x98;

	static public final int TAG_SECURITY_MECHANISM = 0x7B;

	/**
	 * Life cycle state values compared against the single byte returned by getLifeCycleState.
	 */
	static public final int LCS_INITIAL = 3;

	static public final int LCS_DEACTIVATED = 4;

	static public final int LCS_ACTIVATED = 5;

	static public final int LCS_TERMINATED = 12;

	static public final int LCS_TRANSPORT = 35;

	static public final int TAG_GENERATION_COUNTER = 0x92;

	static public final int TAG_OPERATION_COUNTER = 0x91;

	/**
	 * Has the same value as TAG_OPERATION_COUNTER, so both name the 0x91 element.
	 */
	static public final int TAG_KEY_USAGE_COUNTER = 0x91;

	/**
	 * The value of this element holds the initial retry count in byte 0 and the current retry
	 * count in byte 1.
	 */
	static public final int TAG_KEY_RETRY_COUNTER = 0x96;

	static public final int TAG_MIN_LENGTH = 0x89;

	static public final int TAG_PUK_REF = 0x83;

	public KeyDObject(TlvTemplate template) {
		super(template);
	}

	public int getGenerationCounter() {
		TlvElement element = getElementTagged(TAG_GENERATION_COUNTER);
		if (element == null) {
			return -1;
		}
		return TlvTools.asUnsignedInt(element);
	}

	public int getKeyRetryCounterCurrent() {
		TlvElement element = getElementTagged(TAG_KEY_RETRY_COUNTER);
		if (element == null) {
			return -1;
		}
		// Masking makes the byte unsigned, so a stored 0xFF gives 255, not -1.
		return 0xFF & element.getValueAt(1);
	}

	public int getKeyRetryCounterInitial() {
		TlvElement element = getElementTagged(TAG_KEY_RETRY_COUNTER);
		if (element == null) {
			return -1;
		}
		return 0xFF & element.getValueAt(0);
	}

	public int getKeyUsageCounter() {
		// Reads the same 0x91 element as getOperationCounter, so the two methods always return the
		// same value.
		TlvElement element = getElementTagged(TAG_OPERATION_COUNTER);
		if (element == null) {
			return -1;
		}
		return TlvTools.asUnsignedInt(element);
	}

	/**
	 * The KFPC of the key.
	 * 
	 * @return The KFPC of the key.
	 */
	public int getKFPC() {
		TlvElement element = getTemplate().getElementTagged(TAG_KFPC);
		if (element == null) {
			return -1;
		}
		return 0xFF & element.getValueAt(0);
	}

	/**
	 * The LCS of the key.
	 * 
	 * @return The LCS of the key, {@link #LCS_ACTIVATED} if not present.
	 */
	public int getLifeCycleState() {
		TlvElement element = getTemplate().getElementTagged(TAG_LCS);
		if (element == null) {
			// A key whose record has no LCS element is reported as activated, which callers cannot
			// tell apart from an explicit activated state.
			return LCS_ACTIVATED;
		}
		return 0xFF & element.getValueAt(0);
	}

	/**
	 * The minimum length of the key.
	 * 
	 * @return The minimum length of the key.
	 */
	public int getMinLength() {
		TlvElement element = getElementTagged(TAG_MIN_LENGTH);
		if (element == null) {
			// An absent element gives 0, meaning no minimum length, rather than the -1 used by the
			// counters.
			return 0;
		}
		return TlvTools.asUnsignedInt(element);
	}

	public int getOperationCounter() {
		TlvElement element = getElementTagged(TAG_OPERATION_COUNTER);
		if (element == null) {
			return -1;
		}
		return TlvTools.asUnsignedInt(element);
	}

	/**
	 * This is the PUK reference.
	 * 
	 * @return This is the PUK reference.
	 */
	public int getPUKReference() {
		TlvElement element = getElementTagged(TAG_PUK_REF);
		if (element == null) {
			return 0;
		} else if (element.getLength() == 0) {
			return 0;
		} else if (element.getLength() == 1) {
			return 0xFF & element.getValueAt(0);
		}
		return 0xFF & (element.getValueAt(0) | element.getValueAt(1));
	}

	public int getReferenceId() {
		// Reference id and version are taken from the first element of the template, whatever its
		// tag: value byte 0 is the id and byte 1 is the version.
		TlvElement element = getElementAt(0);
		if (element == null) {
			return 0;
		}
		return 0xFF & element.getValueAt(0);
	}

	public int getReferenceVersion() {
		TlvElement element = getElementAt(0);
		if (element == null) {
			return 0;
		}
		return 0xFF & element.getValueAt(1);
	}

	/**
	 * Returns the first environment in template order whose reference matches, or null if there is
	 * none; a missing 0x80 element counts as reference 0.
	 */
	public KeyDSeObject getSecurityEnvironment(int reference) {
		Iterator<KeyDSeObject> iter = getSecurityEnvironments();
		while (iter.hasNext()) {
			KeyDSeObject seObject = iter.next();
			if (seObject.getSecurityEnvironmentReference() == reference) {
				return seObject;
			}
		}
		return null;
	}

	public Iterator<KeyDSeObject> getSecurityEnvironments() {
		Iterator<TlvElement> iter = getTemplate().iteratorTagged(
				TAG_SECURITY_MECHANISM);
		// Each call to next() builds a new KeyDSeObject from the nested template of the current
		// 0x7B element, so nothing is converted until it is iterated.
		return new ConversionIterator<TlvElement, KeyDSeObject>(iter) {
			@Override
			protected KeyDSeObject createTargetObject(TlvElement value) {
				return new KeyDSeObject(value.getTemplate());
			}
		};
	}

}
