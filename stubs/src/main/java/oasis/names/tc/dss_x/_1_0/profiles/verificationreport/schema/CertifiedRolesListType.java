// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type CertifiedRolesListType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Certified roles as validated attribute certificates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertifiedRolesListType", propOrder = {"attributeCertificateValidity"})
public class CertifiedRolesListType {

	@XmlElement(name = "AttributeCertificateValidity")
	protected List<AttributeCertificateValidityType> attributeCertificateValidity;

	/**
	 * Live list of the AttributeCertificateValidity elements, created on first use.
	 */
	public List<AttributeCertificateValidityType> getAttributeCertificateValidity() {
		if (attributeCertificateValidity == null) {
			attributeCertificateValidity = new ArrayList<AttributeCertificateValidityType>();
		}
		return attributeCertificateValidity;
	}
}
