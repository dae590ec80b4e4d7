/*
 * Writes a locator's bytes as a base64 JSON string by streaming the locator's input stream into
 * the generator, closing the stream afterwards.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;

public class TransportDocumentLocatorContentSerializer
		extends
			StdSerializer<ILocator> {
	private static final ILogger Log = PACKAGE.Log;

	public TransportDocumentLocatorContentSerializer() {
		super(ILocator.class);
	}

	@Override
	public void serialize(ILocator value, JsonGenerator gen,
			SerializerProvider provider) throws IOException {
		try (InputStream in = value.getInputStream()) {
			// A length of -1 tells Jackson the size is unknown, so it reads the stream to its end;
			// the returned count is the number of bytes written.
			int count = gen.writeBinary(in, -1);
			Log.debug("{} serialized {} with {} bytes", this.getClass(), value.getTypedName(), count);
		}
	}

}
