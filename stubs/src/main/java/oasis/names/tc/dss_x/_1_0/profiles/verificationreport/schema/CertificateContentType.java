// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CertificateContentType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of an X.509 certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateContentType", propOrder = {"version", "serialNumber", "signatureAlgorithm", "issuer", "validityPeriod", "subject", "extensions"})
public class CertificateContentType {

	@XmlElement(name = "Version")
	protected BigInteger version;

	@XmlElement(name = "SerialNumber", required = true)
	protected BigInteger serialNumber;

	@XmlElement(name = "SignatureAlgorithm", required = true)
	protected String signatureAlgorithm;

	@XmlElement(name = "Issuer", required = true)
	protected String issuer;

	@XmlElement(name = "ValidityPeriod", required = true)
	protected ValidityPeriodType validityPeriod;

	@XmlElement(name = "Subject", required = true)
	protected String subject;

	@XmlElement(name = "Extensions")
	protected ExtensionsType extensions;

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String value) {
		this.signatureAlgorithm = value;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	public ValidityPeriodType getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(ValidityPeriodType value) {
		this.validityPeriod = value;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String value) {
		this.subject = value;
	}

	public ExtensionsType getExtensions() {
		return extensions;
	}

	public void setExtensions(ExtensionsType value) {
		this.extensions = value;
	}
}
