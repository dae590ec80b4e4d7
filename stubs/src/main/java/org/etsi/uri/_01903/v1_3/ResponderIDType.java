// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type ResponderIDType).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An OCSP responder, by name or by key hash.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponderIDType", propOrder = {"byName", "byKey"})
public class ResponderIDType {

	@XmlElement(name = "ByName")
	protected String byName;

	@XmlElement(name = "ByKey")
	protected byte[] byKey;

	public String getByName() {
		return byName;
	}

	public void setByName(String value) {
		this.byName = value;
	}

	public byte[] getByKey() {
		return byKey;
	}

	public void setByKey(byte[] value) {
		this.byKey = value;
	}
}
