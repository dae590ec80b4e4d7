// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (schema type AnyType).
package oasis.names.tc.dss._1_0.core.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Open content: any elements (unknown ones stay DOM elements).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnyType", propOrder = {"any"})
public class AnyType {

	@XmlAnyElement(lax = true)
	protected List<Object> any;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

	/**
	 * Live list of the wildcard content (DOM elements, JAXB elements), created on first use.
	 */
	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return any;
	}

	public Map<QName, String> getOtherAttributes() {
		return otherAttributes;
	}
}
