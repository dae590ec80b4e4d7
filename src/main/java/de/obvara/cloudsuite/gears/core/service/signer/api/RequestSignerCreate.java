/*
 * Request body for the signer create flow; GearsSigner fills in its configuration, options, args
 * and a single digest document before sending it.
 */
package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestDocumentListBasedCreate;
import de.obvara.tools.jaxrs.ServiceRequest;

import io.swagger.annotations.ApiModel;

@ServiceRequest
@ApiModel(description = "@apidoc/model/RequestSignerCreate.md")
public class RequestSignerCreate extends RequestDocumentListBasedCreate {

	public RequestSignerCreate() {
		super();
	}

}
