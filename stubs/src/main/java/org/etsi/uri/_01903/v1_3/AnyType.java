// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type AnyType).
package org.etsi.uri._01903.v1_3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Open mixed content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnyType", propOrder = {"content"})
public class AnyType {

	@XmlMixed
	@XmlAnyElement(lax = true)
	protected List<Object> content;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * Live list of the mixed content (DOM elements, JAXB elements and text), created on first use.
	 */
	public List<Object> getContent() {
		if (content == null) {
			content = new ArrayList<Object>();
		}
		return content;
	}

	public Map<QName, String> getOtherAttributes() {
		return otherAttributes;
	}
}
