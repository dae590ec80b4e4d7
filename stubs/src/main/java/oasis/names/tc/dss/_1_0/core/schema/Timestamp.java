// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element Timestamp).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A time-stamp as an RFC 3161 token or other content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"rfC3161TimeStampToken", "other"})
@XmlRootElement(name = "Timestamp")
public class Timestamp {

	@XmlElement(name = "RFC3161TimeStampToken")
	protected byte[] rfC3161TimeStampToken;

	@XmlElement(name = "Other")
	protected AnyType other;

	public byte[] getRFC3161TimeStampToken() {
		return rfC3161TimeStampToken;
	}

	public void setRFC3161TimeStampToken(byte[] value) {
		this.rfC3161TimeStampToken = value;
	}

	public AnyType getOther() {
		return other;
	}

	public void setOther(AnyType value) {
		this.other = value;
	}
}
