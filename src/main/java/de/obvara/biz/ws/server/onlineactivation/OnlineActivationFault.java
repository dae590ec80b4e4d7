/*
 * JAXB bean carrying an activation error code and its message as the service's fault detail; the
 * no-argument constructor and the setters let the binding fill it when a fault is read.
 */
package de.obvara.biz.ws.server.onlineactivation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The fault info of the online activation service: an error code and its message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OnlineActivationFault")
public class OnlineActivationFault {

	/**
	 * Bound by field access, so these field names, not the getters, shape the XML.
	 */
	private int errorCode;

	private String message;

	public OnlineActivationFault() {
		super();
	}

	public OnlineActivationFault(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
