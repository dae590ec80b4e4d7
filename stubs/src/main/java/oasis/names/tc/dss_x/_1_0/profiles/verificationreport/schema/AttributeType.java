// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type AttributeType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.AnyType;

/**
 * An attribute: its type and values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeType", propOrder = {"type", "value"})
public class AttributeType {

	@XmlElement(name = "Type", required = true)
	protected VerificationResultType type;

	@XmlElement(name = "Value")
	protected List<AnyType> value;

	public VerificationResultType getType() {
		return type;
	}

	public void setType(VerificationResultType value) {
		this.type = value;
	}

	/**
	 * Live list of the Value elements, created on first use.
	 */
	public List<AnyType> getValue() {
		if (value == null) {
			value = new ArrayList<AnyType>();
		}
		return value;
	}
}
