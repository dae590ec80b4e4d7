/*
 * Pairs the current reply stage of a conversation with the handle of the server-side conversation,
 * so a client gets both in one object. Jackson writes the two fields under the names "stage" and
 * "conversation" instead of their field names.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "@apidoc/model/DtoConversationSnapshot.md")
@ServiceParam
public class DtoConversationSnapshot {

	/**
	 * Can hold any reply-stage subclass; when the JSON is read back, its "scheme" property picks
	 * the concrete class.
	 */
	@ApiModelProperty(required = true, value = "@apidoc/model/DtoConversationSnapshot.replyStage.md")
	@JsonProperty("stage")
	private DtoReplyStage replyStage;

	@ApiModelProperty(required = true, value = "The handle to the server side conversation")
	@JsonProperty("conversation")
	private String conversationHandle;

	public DtoConversationSnapshot() {
	}

	public String getConversationHandle() {
		return conversationHandle;
	}

	public DtoReplyStage getReplyStage() {
		return replyStage;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public void setReplyStage(DtoReplyStage replyStage) {
		this.replyStage = replyStage;
	}

}
