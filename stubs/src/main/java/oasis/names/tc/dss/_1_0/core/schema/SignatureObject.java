// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element SignatureObject).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The signature returned: a time-stamp, a base64 signature or other content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"timestamp", "base64Signature", "other"})
@XmlRootElement(name = "SignatureObject")
public class SignatureObject {

	// Unlike the generated DSS class, this stub has no ds:Signature, SignaturePtr or SchemaRefs
	// members.
	@XmlElement(name = "Timestamp")
	protected Timestamp timestamp;

	@XmlElement(name = "Base64Signature")
	protected Base64Signature base64Signature;

	@XmlElement(name = "Other")
	protected AnyType other;

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp value) {
		this.timestamp = value;
	}

	public Base64Signature getBase64Signature() {
		return base64Signature;
	}

	public void setBase64Signature(Base64Signature value) {
		this.base64Signature = value;
	}

	public AnyType getOther() {
		return other;
	}

	public void setOther(AnyType value) {
		this.other = value;
	}
}
