/*
 * Reads a document's base64 JSON content into a locator. The locator comes from the factory stored
 * in the deserialization context, falling back to the process-wide default; the decoded bytes
 * stream straight into the locator's output stream, which is closed before the locator is
 * returned.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.Base64Variant;
import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.OutputStream;

public class TransportDocumentLocatorContentDeserializer
		extends
			TransportDocumentLocatorDeserializer {
	private static final ILogger Log = PACKAGE.Log;

	protected TransportDocumentLocatorContentDeserializer() {
		super(ILocator.class);
	}

	@Override
	public ILocator deserialize(JsonParser p, DeserializationContext ctx)
			throws IOException {
		ITransportItemLocatorFactory factory = getLocatorFactory(ctx);
		if (factory == null) {
			factory = getLocatorFactory();
		}
		ILocator locator = factory.createLocator(p, ctx);
		// Jackson's default base64 variant is the same one the serializer's writeBinary call uses,
		// so content written there decodes here.
		Base64Variant defaultVariant = Base64Variants.getDefaultVariant();
		try (OutputStream out = locator.getOutputStream()) {
			int count = p.readBinaryValue(defaultVariant, out);
			Log.debug("{} deserialized {} with {} bytes", this.getClass(), locator.getTypedName(),
					count);
		}
		return locator;
	}
}
