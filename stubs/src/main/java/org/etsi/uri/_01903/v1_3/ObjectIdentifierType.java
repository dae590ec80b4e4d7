// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type ObjectIdentifierType).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An object identifier.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObjectIdentifierType", propOrder = {"identifier"})
public class ObjectIdentifierType {

	// Only Identifier; the XAdES type also has Description and DocumentationReferences.
	@XmlElement(name = "Identifier", required = true)
	protected IdentifierType identifier;

	public IdentifierType getIdentifier() {
		return identifier;
	}

	public void setIdentifier(IdentifierType value) {
		this.identifier = value;
	}
}
