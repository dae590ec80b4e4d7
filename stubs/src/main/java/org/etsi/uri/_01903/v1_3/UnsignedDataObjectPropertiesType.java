// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type UnsignedDataObjectPropertiesType).
package org.etsi.uri._01903.v1_3;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unsigned data object properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnsignedDataObjectPropertiesType", propOrder = {"unsignedDataObjectProperty"})
public class UnsignedDataObjectPropertiesType {

	@XmlElement(name = "UnsignedDataObjectProperty")
	protected List<AnyType> unsignedDataObjectProperty;

	@XmlAttribute(name = "Id")
	protected String id;

	/**
	 * Live list of the UnsignedDataObjectProperty elements, created on first use.
	 */
	public List<AnyType> getUnsignedDataObjectProperty() {
		if (unsignedDataObjectProperty == null) {
			unsignedDataObjectProperty = new ArrayList<AnyType>();
		}
		return unsignedDataObjectProperty;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}
}
