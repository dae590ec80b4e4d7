// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element Result).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Result of a request: major and minor result URIs and an optional message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"resultMajor", "resultMinor", "resultMessage"})
@XmlRootElement(name = "Result")
public class Result {

	@XmlElement(name = "ResultMajor", required = true)
	protected String resultMajor;

	@XmlElement(name = "ResultMinor")
	protected String resultMinor;

	@XmlElement(name = "ResultMessage")
	protected InternationalStringType resultMessage;

	public String getResultMajor() {
		return resultMajor;
	}

	public void setResultMajor(String value) {
		this.resultMajor = value;
	}

	public String getResultMinor() {
		return resultMinor;
	}

	public void setResultMinor(String value) {
		this.resultMinor = value;
	}

	public InternationalStringType getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(InternationalStringType value) {
		this.resultMessage = value;
	}
}
