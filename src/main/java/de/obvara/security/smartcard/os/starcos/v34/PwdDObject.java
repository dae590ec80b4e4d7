/*
 * Reads a PwdD TLV template: the password reference from the first element's value, the raw access
 * rule and LCS elements, and its 0x7B security environment children as PwdDSeObject views.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

import java.util.Iterator;

/**
 * The PwdD object TLV structure
 */
public class PwdDObject extends TlvTemplateBasedObject {

	public static final int TAG_A1 = 0xA1;

	public static final int TAG_7B = 0x7B;

	public static final int TAG_LCS = 0x8A;

	public PwdDObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * Returns the raw element, or null when it is absent; no default is substituted.
	 */
	public TlvElement getAccessRuleReference() {
		return getElementTagged(TAG_A1);
	}

	public TlvElement getLifeCycleState() {
		return getElementTagged(TAG_LCS);
	}

	/**
	 * Requires at least one element. Starcos34Tools compares the first byte of this value with the
	 * PIN reference.
	 */
	public byte[] getPasswordReference() {
		return getElementAt(0).getValue();
	}

	/**
	 * Conversion happens as the iterator advances, one wrapper for each 0x7B child.
	 */
	public Iterator<PwdDSeObject> getSecurityEnvironmentObjects() {
		Iterator<TlvElement> it = getTemplate().iteratorTagged(TAG_7B);
		return new ConversionIterator<TlvElement, PwdDSeObject>(it) {
			@Override
			protected PwdDSeObject createTargetObject(TlvElement sourceObject) {
				TlvTemplate template = sourceObject.getTemplate();
				return new PwdDSeObject(template);
			}
		};
	}
}
