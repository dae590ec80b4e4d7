// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type AttributeCertificateContentType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Content of an attribute certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeCertificateContentType", propOrder = {"version", "holder", "issuer", "signatureAlgorithm", "serialNumber", "attCertValidityPeriod", "attributes", "issuerUniqueID", "extensions"})
public class AttributeCertificateContentType {

	@XmlElement(name = "Version")
	protected BigInteger version;

	@XmlElement(name = "Holder", required = true)
	protected EntityType holder;

	@XmlElement(name = "Issuer", required = true)
	protected EntityType issuer;

	@XmlElement(name = "SignatureAlgorithm", required = true)
	protected String signatureAlgorithm;

	@XmlElement(name = "SerialNumber", required = true)
	protected BigInteger serialNumber;

	@XmlElement(name = "AttCertValidityPeriod", required = true)
	protected ValidityPeriodType attCertValidityPeriod;

	@XmlElement(name = "Attributes", required = true)
	protected AttributeCertificateContentType.Attributes attributes;

	@XmlElement(name = "IssuerUniqueID")
	protected byte[] issuerUniqueID;

	@XmlElement(name = "Extensions")
	protected ExtensionsType extensions;

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	public EntityType getHolder() {
		return holder;
	}

	public void setHolder(EntityType value) {
		this.holder = value;
	}

	public EntityType getIssuer() {
		return issuer;
	}

	public void setIssuer(EntityType value) {
		this.issuer = value;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String value) {
		this.signatureAlgorithm = value;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}

	public ValidityPeriodType getAttCertValidityPeriod() {
		return attCertValidityPeriod;
	}

	public void setAttCertValidityPeriod(ValidityPeriodType value) {
		this.attCertValidityPeriod = value;
	}

	public AttributeCertificateContentType.Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributeCertificateContentType.Attributes value) {
		this.attributes = value;
	}

	public byte[] getIssuerUniqueID() {
		return issuerUniqueID;
	}

	public void setIssuerUniqueID(byte[] value) {
		this.issuerUniqueID = value;
	}

	public ExtensionsType getExtensions() {
		return extensions;
	}

	public void setExtensions(ExtensionsType value) {
		this.extensions = value;
	}

	/**
	 * The attributes of an attribute certificate.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"attribute"})
	public static class Attributes {

		@XmlElement(name = "Attribute")
		protected List<AttributeType> attribute;

		/**
		 * Live list of the Attribute elements, created on first use.
		 */
		public List<AttributeType> getAttribute() {
			if (attribute == null) {
				attribute = new ArrayList<AttributeType>();
			}
			return attribute;
		}
	}
}
