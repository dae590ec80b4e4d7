/*
 * Request base for create flows that carry a list of transport documents. The list starts empty,
 * and setDocuments stores the caller's list itself, so later changes to that list show through.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestDocumentListBasedCreate extends RequestFlowCreate
		implements IDocumentListBasedRequest {

	private List<TransportDocument> documents = new ArrayList<>();

	public RequestDocumentListBasedCreate() {
	}

	@Override
	public List<TransportDocument> getDocuments() {
		return documents;
	}

	public void setDocuments(List<TransportDocument> documents) {
		this.documents = documents;
	}

}
