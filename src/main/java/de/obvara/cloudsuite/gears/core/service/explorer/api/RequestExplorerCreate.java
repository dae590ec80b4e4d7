/*
 * Request body for creating an explorer flow; it adds nothing to the document-list based create
 * request it extends.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.RequestDocumentListBasedCreate;
import de.obvara.tools.jaxrs.ServiceRequest;

import io.swagger.annotations.ApiModel;

@ServiceRequest
@ApiModel(description = "@apidoc/model/RequestExplorerCreate.md")
public class RequestExplorerCreate extends RequestDocumentListBasedCreate {

	public RequestExplorerCreate() {
		super();
	}

}
