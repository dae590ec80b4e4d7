// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type CertIDType).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * Identifies a certificate by digest and issuer/serial.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertIDType", propOrder = {"certDigest", "issuerSerial"})
public class CertIDType {

	@XmlElement(name = "CertDigest", required = true)
	protected DigestAlgAndValueType certDigest;

	@XmlElement(name = "IssuerSerial", required = true)
	protected X509IssuerSerialType issuerSerial;

	@XmlAttribute(name = "URI")
	protected String uri;

	public DigestAlgAndValueType getCertDigest() {
		return certDigest;
	}

	public void setCertDigest(DigestAlgAndValueType value) {
		this.certDigest = value;
	}

	public X509IssuerSerialType getIssuerSerial() {
		return issuerSerial;
	}

	public void setIssuerSerial(X509IssuerSerialType value) {
		this.issuerSerial = value;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String value) {
		this.uri = value;
	}
}
