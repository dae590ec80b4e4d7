/*
 * Request for creating a viewer flow that carries exactly one document, unlike the list-based
 * signer and explorer requests. It extends the flow create request and exposes its document
 * through IDocumentBasedRequest.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.IDocumentBasedRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.RequestFlowCreate;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceRequest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ServiceRequest
@ApiModel(description = "@apidoc/model/RequestViewerCreate.md")
public class RequestViewerCreate extends RequestFlowCreate implements
		IDocumentBasedRequest {

	/**
	 * The single document to view; null until setDocument is called.
	 */
	@ApiModelProperty(value = "@apidoc/model/RequestViewerCreate.document.md", example = "@apidoc/model/RequestViewerCreate.document.ex1.json")
	private TransportDocument document;

	public RequestViewerCreate() {
	}

	/**
	 * Implements IDocumentBasedRequest by returning the field as set, or null if it was never set.
	 */
	@Override
	public TransportDocument getDocument() {
		return document;
	}

	public void setDocument(TransportDocument document) {
		this.document = document;
	}
}
