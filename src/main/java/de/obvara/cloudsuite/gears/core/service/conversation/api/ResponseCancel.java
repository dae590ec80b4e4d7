/*
 * Response to a cancel request. It declares no members of its own, so everything it holds comes
 * from its superclass.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "The response to a cancelation request.")
@ServiceParam
public class ResponseCancel extends ConversationalResponse {

}
