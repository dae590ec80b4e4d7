package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of the requests within a running conversation: they name it by its handle.
 */
public class ConversationalRequest {

	/**
	 * Read and written as "conversation" in JSON, not under the field name.
	 */
	@JsonProperty("conversation")
	private String conversationHandle;

	/**
	 * Lets Jackson create the request before setting the handle.
	 */
	public ConversationalRequest() {
		super();
	}

	public ConversationalRequest(String conversationHandle) {
		super();
		this.conversationHandle = conversationHandle;
	}

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
