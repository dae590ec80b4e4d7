// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (schema type ResponseBaseType).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the DSS responses: result, optional outputs, request id and profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseBaseType", propOrder = {"result", "optionalOutputs"})
public class ResponseBaseType {

	@XmlElement(name = "Result", required = true)
	protected Result result;

	@XmlElement(name = "OptionalOutputs")
	protected AnyType optionalOutputs;

	@XmlAttribute(name = "RequestID")
	protected String requestID;

	@XmlAttribute(name = "Profile", required = true)
	protected String profile;

	public Result getResult() {
		return result;
	}

	public void setResult(Result value) {
		this.result = value;
	}

	public AnyType getOptionalOutputs() {
		return optionalOutputs;
	}

	public void setOptionalOutputs(AnyType value) {
		this.optionalOutputs = value;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String value) {
		this.requestID = value;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String value) {
		this.profile = value;
	}
}
