// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type SignedSignaturePropertiesType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;
import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.SignaturePolicyIdentifierType;
import org.etsi.uri._01903.v1_3.SignatureProductionPlaceType;

/**
 * Signed signature properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedSignaturePropertiesType", propOrder = {"signingTime", "signingCertificate", "signaturePolicyIdentifier", "signatureProductionPlace", "location", "signerRole"})
public class SignedSignaturePropertiesType {

	@XmlElement(name = "SigningTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar signingTime;

	@XmlElement(name = "SigningCertificate")
	protected CertIDListType signingCertificate;

	@XmlElement(name = "SignaturePolicyIdentifier")
	protected SignaturePolicyIdentifierType signaturePolicyIdentifier;

	@XmlElement(name = "SignatureProductionPlace")
	protected SignatureProductionPlaceType signatureProductionPlace;

	@XmlElement(name = "Location")
	protected String location;

	@XmlElement(name = "SignerRole")
	protected SignerRoleType signerRole;

	public XMLGregorianCalendar getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(XMLGregorianCalendar value) {
		this.signingTime = value;
	}

	public CertIDListType getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(CertIDListType value) {
		this.signingCertificate = value;
	}

	public SignaturePolicyIdentifierType getSignaturePolicyIdentifier() {
		return signaturePolicyIdentifier;
	}

	public void setSignaturePolicyIdentifier(SignaturePolicyIdentifierType value) {
		this.signaturePolicyIdentifier = value;
	}

	public SignatureProductionPlaceType getSignatureProductionPlace() {
		return signatureProductionPlace;
	}

	public void setSignatureProductionPlace(SignatureProductionPlaceType value) {
		this.signatureProductionPlace = value;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String value) {
		this.location = value;
	}

	public SignerRoleType getSignerRole() {
		return signerRole;
	}

	public void setSignerRole(SignerRoleType value) {
		this.signerRole = value;
	}
}
