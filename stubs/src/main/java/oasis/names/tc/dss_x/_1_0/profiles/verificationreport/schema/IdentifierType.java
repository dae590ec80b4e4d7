// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type IdentifierType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * Identifies an entity (here through a SAML 1.0 name identifier).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifierType", propOrder = {"samLv1Identifier"})
public class IdentifierType {

	@XmlElement(name = "SAMLv1Identifier")
	protected NameIdentifierType samLv1Identifier;

	public NameIdentifierType getSAMLv1Identifier() {
		return samLv1Identifier;
	}

	public void setSAMLv1Identifier(NameIdentifierType value) {
		this.samLv1Identifier = value;
	}
}
