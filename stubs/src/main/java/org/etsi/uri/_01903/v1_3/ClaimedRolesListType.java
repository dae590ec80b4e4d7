// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type ClaimedRolesListType).
package org.etsi.uri._01903.v1_3;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The roles the signer claims.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimedRolesListType", propOrder = {"claimedRole"})
public class ClaimedRolesListType {

	@XmlElement(name = "ClaimedRole")
	protected List<AnyType> claimedRole;

	/**
	 * Live list of the ClaimedRole elements, created on first use.
	 */
	public List<AnyType> getClaimedRole() {
		if (claimedRole == null) {
			claimedRole = new ArrayList<AnyType>();
		}
		return claimedRole;
	}
}
