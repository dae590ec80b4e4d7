/*
 * Response to an acknowledge request. It adds no members, so all its content comes from the
 * conversational response superclass.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceParam;

import io.swagger.annotations.ApiModel;

@ApiModel(description = "The actual conversation snapshot")
@ServiceParam
public class ResponseAcknowledge extends ConversationalResponse {

}
