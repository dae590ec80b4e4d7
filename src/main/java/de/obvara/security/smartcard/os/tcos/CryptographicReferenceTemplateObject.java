/*
 * Wraps the TLV template of a cryptographic reference template from keyd data. The usage qualifier
 * is read as an int from the 0x95 element, and each 0x7B child is wrapped in a
 * SecurityEnvironmentTemplateObject built from its nested template.
 */
package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the object representation of a cryptographic reference template
 * within keyd files.
 * 
 */
public class CryptographicReferenceTemplateObject extends
		TlvTemplateBasedObject {

	static public final int TAG_95 = 0x95;

	static public final int TAG_7A = 0x7A;

	static public final int TAG_7B = 0x7B;

	public CryptographicReferenceTemplateObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * Builds a new array on each call, in template order, and returns an empty array when there is
	 * no 0x7B element.
	 */
	public SecurityEnvironmentTemplateObject[] getSecurityEnvironmentTemplates() {
		List<SecurityEnvironmentTemplateObject> list = new ArrayList<SecurityEnvironmentTemplateObject>();
		Iterator<TlvElement> iter = getTemplate().iteratorTagged(TAG_7B);
		while (iter.hasNext()) {
			TlvElement element = iter.next();
			list.add(new SecurityEnvironmentTemplateObject(element
					.getTemplate()));
		}
		return list
				.toArray(new SecurityEnvironmentTemplateObject[list.size()]);
	}
	
	public int getUsageQualifier() {
		TlvElement element = getElementTagged(TAG_95);
		return TlvTools.asInt(element);
	}

}
