/*
 * Response body for creating an explorer flow; every field and behaviour it has comes from the
 * conversational response base.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

import io.swagger.annotations.ApiModel;

@ServiceResponse
@ApiModel(description = "@apidoc/model/ResponseExplorerCreate.md")
public class ResponseExplorerCreate extends ConversationalResponse {

	public ResponseExplorerCreate() {
		super();
	}

}
