// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element DocumentHash).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.w3._2000._09.xmldsig.DigestMethodType;

/**
 * The hash of a document to sign.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"digestMethod", "digestValue"})
@XmlRootElement(name = "DocumentHash")
public class DocumentHash {

	@XmlElement(name = "DigestMethod", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected DigestMethodType digestMethod;

	@XmlElement(name = "DigestValue", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected byte[] digestValue;

	// Here ID sits on this class; the generated DSS class inherits it, along with RefURI, RefType
	// and SchemaRefs, from DocumentBaseType.
	@XmlAttribute(name = "ID")
	protected String id;

	public DigestMethodType getDigestMethod() {
		return digestMethod;
	}

	public void setDigestMethod(DigestMethodType value) {
		this.digestMethod = value;
	}

	public byte[] getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(byte[] value) {
		this.digestValue = value;
	}

	public String getID() {
		return id;
	}

	public void setID(String value) {
		this.id = value;
	}
}
