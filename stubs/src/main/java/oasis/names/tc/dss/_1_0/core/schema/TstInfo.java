// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element TstInfo).
package oasis.names.tc.dss._1_0.core.schema;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * Content of a time-stamp token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"serialNumber", "creationTime", "policy", "errorBound", "ordered", "tsa"})
@XmlRootElement(name = "TstInfo")
public class TstInfo {

	@XmlElement(name = "SerialNumber", required = true)
	protected BigInteger serialNumber;

	@XmlElement(name = "CreationTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar creationTime;

	@XmlElement(name = "Policy")
	protected String policy;

	@XmlElement(name = "ErrorBound")
	protected Duration errorBound;

	@XmlElement(name = "Ordered")
	protected Boolean ordered;

	@XmlElement(name = "TSA")
	protected NameIdentifierType tsa;

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}

	public XMLGregorianCalendar getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(XMLGregorianCalendar value) {
		this.creationTime = value;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String value) {
		this.policy = value;
	}

	public Duration getErrorBound() {
		return errorBound;
	}

	public void setErrorBound(Duration value) {
		this.errorBound = value;
	}

	public Boolean getOrdered() {
		return ordered;
	}

	public void setOrdered(Boolean value) {
		this.ordered = value;
	}

	public NameIdentifierType getTSA() {
		return tsa;
	}

	public void setTSA(NameIdentifierType value) {
		this.tsa = value;
	}
}
