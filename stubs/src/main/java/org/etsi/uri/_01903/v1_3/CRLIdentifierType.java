// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type CRLIdentifierType).
package org.etsi.uri._01903.v1_3;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Identifies a CRL by issuer and issue time.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CRLIdentifierType", propOrder = {"issuer", "issueTime", "number"})
public class CRLIdentifierType {

	@XmlElement(name = "Issuer", required = true)
	protected String issuer;

	@XmlElement(name = "IssueTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar issueTime;

	@XmlElement(name = "Number")
	protected BigInteger number;

	@XmlAttribute(name = "URI")
	protected String uri;

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	public XMLGregorianCalendar getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(XMLGregorianCalendar value) {
		this.issueTime = value;
	}

	public BigInteger getNumber() {
		return number;
	}

	public void setNumber(BigInteger value) {
		this.number = value;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String value) {
		this.uri = value;
	}
}
