/*
 * Response type GearsSigner names when calling the signer create flow; all its content comes from
 * the conversational response base.
 */
package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

import io.swagger.annotations.ApiModel;

@ServiceResponse
@ApiModel(description = "@apidoc/model/ResponseSignerCreate.md")
public class ResponseSignerCreate extends ConversationalResponse {

	public ResponseSignerCreate() {
		super();
	}

}
