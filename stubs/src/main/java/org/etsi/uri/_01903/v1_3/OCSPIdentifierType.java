// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type OCSPIdentifierType).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Identifies an OCSP response by responder and production time.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPIdentifierType", propOrder = {"responderID", "producedAt"})
public class OCSPIdentifierType {

	@XmlElement(name = "ResponderID", required = true)
	protected ResponderIDType responderID;

	@XmlElement(name = "ProducedAt", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar producedAt;

	@XmlAttribute(name = "URI")
	protected String uri;

	public ResponderIDType getResponderID() {
		return responderID;
	}

	public void setResponderID(ResponderIDType value) {
		this.responderID = value;
	}

	public XMLGregorianCalendar getProducedAt() {
		return producedAt;
	}

	public void setProducedAt(XMLGregorianCalendar value) {
		this.producedAt = value;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String value) {
		this.uri = value;
	}
}
