// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CertificateStatusType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Revocation status of a certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateStatusType", propOrder = {"certStatusOK", "revocationInfo", "revocationEvidence"})
public class CertificateStatusType {

	@XmlElement(name = "CertStatusOK", required = true)
	protected VerificationResultType certStatusOK;

	@XmlElement(name = "RevocationInfo")
	protected CertificateStatusType.RevocationInfo revocationInfo;

	@XmlElement(name = "RevocationEvidence")
	protected CertificateStatusType.RevocationEvidence revocationEvidence;

	public VerificationResultType getCertStatusOK() {
		return certStatusOK;
	}

	public void setCertStatusOK(VerificationResultType value) {
		this.certStatusOK = value;
	}

	public CertificateStatusType.RevocationInfo getRevocationInfo() {
		return revocationInfo;
	}

	public void setRevocationInfo(CertificateStatusType.RevocationInfo value) {
		this.revocationInfo = value;
	}

	public CertificateStatusType.RevocationEvidence getRevocationEvidence() {
		return revocationEvidence;
	}

	public void setRevocationEvidence(CertificateStatusType.RevocationEvidence value) {
		this.revocationEvidence = value;
	}

	/**
	 * Date and reason of a revocation.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"revocationDate", "revocationReason"})
	public static class RevocationInfo {

		@XmlElement(name = "RevocationDate", required = true)
		@XmlSchemaType(name = "dateTime")
		protected XMLGregorianCalendar revocationDate;

		@XmlElement(name = "RevocationReason", required = true)
		protected VerificationResultType revocationReason;

		public XMLGregorianCalendar getRevocationDate() {
			return revocationDate;
		}

		public void setRevocationDate(XMLGregorianCalendar value) {
			this.revocationDate = value;
		}

		public VerificationResultType getRevocationReason() {
			return revocationReason;
		}

		public void setRevocationReason(VerificationResultType value) {
			this.revocationReason = value;
		}
	}

	/**
	 * The CRL or OCSP response the status was taken from.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"crlValidity", "ocspValidity"})
	public static class RevocationEvidence {

		@XmlElement(name = "CRLValidity")
		protected CRLValidityType crlValidity;

		@XmlElement(name = "OCSPValidity")
		protected OCSPValidityType ocspValidity;

		public CRLValidityType getCRLValidity() {
			return crlValidity;
		}

		public void setCRLValidity(CRLValidityType value) {
			this.crlValidity = value;
		}

		public OCSPValidityType getOCSPValidity() {
			return ocspValidity;
		}

		public void setOCSPValidity(OCSPValidityType value) {
			this.ocspValidity = value;
		}
	}
}
