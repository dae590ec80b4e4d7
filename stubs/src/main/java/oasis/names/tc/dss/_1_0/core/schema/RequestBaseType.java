// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (schema type RequestBaseType).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the DSS requests: optional inputs, input documents, request id and profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestBaseType", propOrder = {"optionalInputs", "inputDocuments"})
public class RequestBaseType {

	@XmlElement(name = "OptionalInputs")
	protected AnyType optionalInputs;

	@XmlElement(name = "InputDocuments")
	protected InputDocuments inputDocuments;

	@XmlAttribute(name = "RequestID")
	protected String requestID;

	@XmlAttribute(name = "Profile")
	protected String profile;

	public AnyType getOptionalInputs() {
		return optionalInputs;
	}

	public void setOptionalInputs(AnyType value) {
		this.optionalInputs = value;
	}

	public InputDocuments getInputDocuments() {
		return inputDocuments;
	}

	public void setInputDocuments(InputDocuments value) {
		this.inputDocuments = value;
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
