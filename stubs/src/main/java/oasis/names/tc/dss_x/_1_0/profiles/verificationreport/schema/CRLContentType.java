// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CRLContentType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Content of a CRL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CRLContentType", propOrder = {"version", "signature", "issuer", "thisUpdate", "nextUpdate", "revokedCertificates", "crlExtensions"})
public class CRLContentType {

	@XmlElement(name = "Version")
	protected BigInteger version;

	@XmlElement(name = "Signature", required = true)
	protected VerificationResultType signature;

	@XmlElement(name = "Issuer", required = true)
	protected String issuer;

	@XmlElement(name = "ThisUpdate", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar thisUpdate;

	@XmlElement(name = "NextUpdate")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar nextUpdate;

	@XmlElement(name = "RevokedCertificates")
	protected CRLContentType.RevokedCertificates revokedCertificates;

	@XmlElement(name = "crlExtensions")
	protected ExtensionsType crlExtensions;

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	public VerificationResultType getSignature() {
		return signature;
	}

	public void setSignature(VerificationResultType value) {
		this.signature = value;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String value) {
		this.issuer = value;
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

	public CRLContentType.RevokedCertificates getRevokedCertificates() {
		return revokedCertificates;
	}

	public void setRevokedCertificates(CRLContentType.RevokedCertificates value) {
		this.revokedCertificates = value;
	}

	public ExtensionsType getCrlExtensions() {
		return crlExtensions;
	}

	public void setCrlExtensions(ExtensionsType value) {
		this.crlExtensions = value;
	}

	/**
	 * Revoked entries: serial number, revocation date and entry extensions in sequence.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"userCertificateAndRevocationDateAndCrlEntryExtensions"})
	public static class RevokedCertificates {

		@XmlElements({
			@XmlElement(name = "UserCertificate", type = BigInteger.class),
			@XmlElement(name = "RevocationDate", type = XMLGregorianCalendar.class),
			@XmlElement(name = "crlEntryExtensions", type = ExtensionsType.class)
		})
		protected List<Object> userCertificateAndRevocationDateAndCrlEntryExtensions;

		/**
		 * Live list of the UserCertificateAndRevocationDateAndCrlEntryExtensions elements, created on first use.
		 */
		public List<Object> getUserCertificateAndRevocationDateAndCrlEntryExtensions() {
			if (userCertificateAndRevocationDateAndCrlEntryExtensions == null) {
				userCertificateAndRevocationDateAndCrlEntryExtensions = new ArrayList<Object>();
			}
			return userCertificateAndRevocationDateAndCrlEntryExtensions;
		}
	}
}
