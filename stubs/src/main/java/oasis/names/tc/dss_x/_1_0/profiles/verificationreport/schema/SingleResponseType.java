// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type SingleResponseType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One single response of an OCSP response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SingleResponseType", propOrder = {"certID", "certStatus", "thisUpdate", "nextUpdate", "singleExtensions"})
public class SingleResponseType {

	@XmlElement(name = "CertID", required = true)
	protected SingleResponseType.CertID certID;

	@XmlElement(name = "CertStatus", required = true)
	protected VerificationResultType certStatus;

	@XmlElement(name = "ThisUpdate", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar thisUpdate;

	@XmlElement(name = "NextUpdate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar nextUpdate;

	@XmlElement(name = "singleExtensions")
	protected ExtensionsType singleExtensions;

	public SingleResponseType.CertID getCertID() {
		return certID;
	}

	public void setCertID(SingleResponseType.CertID value) {
		this.certID = value;
	}

	public VerificationResultType getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(VerificationResultType value) {
		this.certStatus = value;
	}

	public XMLGregorianCalendar getThisUpdate() {
		return thisUpdate;
	}

	public void setThisUpdate(XMLGregorianCalendar value) {
		this.thisUpdate = value;
	}

	public XMLGregorianCalendar getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(XMLGregorianCalendar value) {
		this.nextUpdate = value;
	}

	public ExtensionsType getSingleExtensions() {
		return singleExtensions;
	}

	public void setSingleExtensions(ExtensionsType value) {
		this.singleExtensions = value;
	}

	/**
	 * The certificate identifier of a single response.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"hashAlgorithm", "issuerNameHash", "issuerKeyHash", "serialNumber"})
	public static class CertID {

		@XmlElement(name = "HashAlgorithm", required = true)
		protected String hashAlgorithm;

		@XmlElement(name = "IssuerNameHash", required = true)
		protected byte[] issuerNameHash;

		@XmlElement(name = "IssuerKeyHash", required = true)
		protected byte[] issuerKeyHash;

		@XmlElement(name = "SerialNumber", required = true)
		protected BigInteger serialNumber;

		public String getHashAlgorithm() {
			return hashAlgorithm;
		}

		public void setHashAlgorithm(String value) {
			this.hashAlgorithm = value;
		}

		public byte[] getIssuerNameHash() {
			return issuerNameHash;
		}

		public void setIssuerNameHash(byte[] value) {
			this.issuerNameHash = value;
		}

		public byte[] getIssuerKeyHash() {
			return issuerKeyHash;
		}

		public void setIssuerKeyHash(byte[] value) {
			this.issuerKeyHash = value;
		}

		public BigInteger getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(BigInteger value) {
			this.serialNumber = value;
		}
	}
}
