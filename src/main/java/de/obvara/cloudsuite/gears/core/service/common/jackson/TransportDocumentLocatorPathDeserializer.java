/*
 * Rejects a document path reference in JSON: deserialize always throws IOException, so any
 * TransportDocument input carrying a path field fails rather than being resolved.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public class TransportDocumentLocatorPathDeserializer
		extends
			TransportDocumentLocatorDeserializer {

	protected TransportDocumentLocatorPathDeserializer() {
		super(ILocator.class);
	}

	@Override
	public ILocator deserialize(JsonParser jp, DeserializationContext ctx)
			throws IOException {
		throw new IOException("document by reference not yet supported ");
	}
}
