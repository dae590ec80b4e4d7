// Stand-in for the OASIS SAML 1.0 assertion JAXB schema classes (schema type NameIdentifierType).
package oasis.names.tc.saml._1_0.assertion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A SAML 1.0 name identifier: the name and its qualifier and format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameIdentifierType", propOrder = {})
public class NameIdentifierType {

	@XmlValue
	protected String value;

	@XmlAttribute(name = "NameQualifier")
	protected String nameQualifier;

	@XmlAttribute(name = "Format")
	protected String format;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNameQualifier() {
		return nameQualifier;
	}

	public void setNameQualifier(String value) {
		this.nameQualifier = value;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String value) {
		this.format = value;
	}
}
