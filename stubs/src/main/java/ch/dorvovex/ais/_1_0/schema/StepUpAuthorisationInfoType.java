// Stand-in for the remote-signing service (AIS) JAXB schema classes (schema type StepUpAuthorisationInfoType).
package ch.dorvovex.ais._1_0.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.AnyType;

/**
 * Step-up authorisation info: its result holds the consent URL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StepUpAuthorisationInfoType", propOrder = {"result"})
public class StepUpAuthorisationInfoType {

	@XmlElement(name = "Result", required = true)
	protected AnyType result;

	public AnyType getResult() {
		return result;
	}

	public void setResult(AnyType value) {
		this.result = value;
	}
}
