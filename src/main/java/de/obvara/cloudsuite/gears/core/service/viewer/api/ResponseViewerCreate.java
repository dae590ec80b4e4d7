/*
 * Response body for creating a viewer flow; all its fields and behaviour come from the
 * conversational response base.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

import io.swagger.annotations.ApiModel;

@ServiceResponse
@ApiModel(description = "@apidoc/model/ResponseViewerCreate.md")
public class ResponseViewerCreate extends ConversationalResponse {

	public ResponseViewerCreate() {
		super();
	}

}
