// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type SignedObjectIdentifierType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.w3._2000._09.xmldsig.SignatureValueType;

/**
 * Identifies the signature a report is about.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedObjectIdentifierType", propOrder = {"digestAlgAndValue", "signatureValue", "fieldName"})
public class SignedObjectIdentifierType {

	@XmlElement(name = "DigestAlgAndValue")
	protected DigestAlgAndValueType digestAlgAndValue;

	@XmlElement(name = "SignatureValue", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureValueType signatureValue;

	@XmlElement(name = "FieldName")
	protected String fieldName;

	@XmlAttribute(name = "XPath")
	protected String xPath;

	public DigestAlgAndValueType getDigestAlgAndValue() {
		return digestAlgAndValue;
	}

	public void setDigestAlgAndValue(DigestAlgAndValueType value) {
		this.digestAlgAndValue = value;
	}

	public SignatureValueType getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(SignatureValueType value) {
		this.signatureValue = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String value) {
		this.fieldName = value;
	}

	public String getXPath() {
		return xPath;
	}

	public void setXPath(String value) {
		this.xPath = value;
	}
}
