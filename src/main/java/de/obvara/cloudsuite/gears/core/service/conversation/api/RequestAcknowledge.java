/*
 * Acknowledges the conversation named by the handle given to the superclass, with an optional
 * inReplyTo string and a value of any type.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalRequest;

public class RequestAcknowledge extends ConversationalRequest {

	/**
	 * Both fields use NON_EMPTY, so a null or empty value is omitted from the JSON.
	 */
	@JsonProperty("inReplyTo")
	@JsonInclude(Include.NON_EMPTY)
	private String inReplyTo;

	@JsonProperty("value")
	@JsonInclude(Include.NON_EMPTY)
	private Object value;

	public RequestAcknowledge() {
		super();
	}

	public RequestAcknowledge(String conversationHandle) {
		super(conversationHandle);
	}

	public String getInReplyTo() {
		return inReplyTo;
	}

	public Object getValue() {
		return value;
	}

	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
