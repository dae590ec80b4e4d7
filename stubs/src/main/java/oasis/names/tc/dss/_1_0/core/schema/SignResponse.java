// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element SignResponse).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A sign response with its signature object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"signatureObject"})
@XmlRootElement(name = "SignResponse")
public class SignResponse extends ResponseBaseType {

	@XmlElement(name = "SignatureObject")
	protected SignatureObject signatureObject;

	public SignatureObject getSignatureObject() {
		return signatureObject;
	}

	public void setSignatureObject(SignatureObject value) {
		this.signatureObject = value;
	}
}
