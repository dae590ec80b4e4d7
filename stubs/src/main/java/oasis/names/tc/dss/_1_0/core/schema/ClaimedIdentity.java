// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element ClaimedIdentity).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * The identity the requester claims.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"name", "supportingInfo"})
@XmlRootElement(name = "ClaimedIdentity")
public class ClaimedIdentity {

	@XmlElement(name = "Name", required = true)
	protected NameIdentifierType name;

	@XmlElement(name = "SupportingInfo")
	protected AnyType supportingInfo;

	public NameIdentifierType getName() {
		return name;
	}

	public void setName(NameIdentifierType value) {
		this.name = value;
	}

	public AnyType getSupportingInfo() {
		return supportingInfo;
	}

	public void setSupportingInfo(AnyType value) {
		this.supportingInfo = value;
	}
}
