// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type CertIDListType).
package org.etsi.uri._01903.v1_3;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of certificate identifiers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertIDListType", propOrder = {"cert"})
public class CertIDListType {

	@XmlElement(name = "Cert")
	protected List<CertIDType> cert;

	/**
	 * Live list of the Cert elements, created on first use.
	 */
	public List<CertIDType> getCert() {
		if (cert == null) {
			cert = new ArrayList<CertIDType>();
		}
		return cert;
	}
}
