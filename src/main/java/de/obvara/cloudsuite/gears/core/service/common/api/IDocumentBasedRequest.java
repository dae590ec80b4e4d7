package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * A request about one document.
 */
public interface IDocumentBasedRequest {

	public TransportDocument getDocument();

}
