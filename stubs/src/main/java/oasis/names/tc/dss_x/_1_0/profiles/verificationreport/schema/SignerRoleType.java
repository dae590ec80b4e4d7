// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type SignerRoleType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.etsi.uri._01903.v1_3.ClaimedRolesListType;

/**
 * Certified and claimed roles of the signer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerRoleType", propOrder = {"certifiedRoles", "claimedRoles"})
public class SignerRoleType {

	@XmlElement(name = "CertifiedRoles")
	protected CertifiedRolesListType certifiedRoles;

	@XmlElement(name = "ClaimedRoles")
	protected ClaimedRolesListType claimedRoles;

	public CertifiedRolesListType getCertifiedRoles() {
		return certifiedRoles;
	}

	public void setCertifiedRoles(CertifiedRolesListType value) {
		this.certifiedRoles = value;
	}

	public ClaimedRolesListType getClaimedRoles() {
		return claimedRoles;
	}

	public void setClaimedRoles(ClaimedRolesListType value) {
		this.claimedRoles = value;
	}
}
