/*
 * Request to cancel a conversation from outside. It adds nothing to its superclass except two
 * constructors, which pass the optional handle on.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "Request external cancelation of a conversation")
@ServiceParam
public class RequestCancel extends ConversationalRequest {

	public RequestCancel() {
		super();
	}

	public RequestCancel(String conversationHandle) {
		super(conversationHandle);
	}

}
