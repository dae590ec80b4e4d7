/*
 * Rejects folder path references in JSON by always throwing IOException. Unlike the document
 * variant it extends StdDeserializer directly and uses no locator factory.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public class TransportFolderLocatorPathDeserializer
		extends
			StdDeserializer<ILocator> {

	protected TransportFolderLocatorPathDeserializer() {
		super(ILocator.class);
	}

	@Override
	public ILocator deserialize(JsonParser jp, DeserializationContext ctx)
			throws IOException {
		throw new IOException("folder by reference not yet supported ");
	}
}
