// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type ExtensionType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.AnyType;
import org.etsi.uri._01903.v1_3.ObjectIdentifierType;

/**
 * One X.509 extension with its check result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionType", propOrder = {"extnId", "critical", "extnValue", "extensionOK"})
public class ExtensionType {

	@XmlElement(name = "ExtnId", required = true)
	protected ObjectIdentifierType extnId;

	@XmlElement(name = "Critical", required = true)
	protected boolean critical;

	@XmlElement(name = "ExtnValue")
	protected AnyType extnValue;

	@XmlElement(name = "ExtensionOK", required = true)
	protected VerificationResultType extensionOK;

	public ObjectIdentifierType getExtnId() {
		return extnId;
	}

	public void setExtnId(ObjectIdentifierType value) {
		this.extnId = value;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean value) {
		this.critical = value;
	}

	public AnyType getExtnValue() {
		return extnValue;
	}

	public void setExtnValue(AnyType value) {
		this.extnValue = value;
	}

	public VerificationResultType getExtensionOK() {
		return extensionOK;
	}

	public void setExtensionOK(VerificationResultType value) {
		this.extensionOK = value;
	}
}
