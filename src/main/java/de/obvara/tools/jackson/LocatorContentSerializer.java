/*
 * Serializes a locator to JSON as an object with its typed name under name and its full content
 * under content, written as base64 binary. The content is streamed from the locator's input stream
 * rather than loaded into memory first. The stream is closed whether or not writing succeeds, and
 * a null locator becomes JSON null.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;

public class LocatorContentSerializer extends StdSerializer<ILocator> {

	private static final ILogger Log = PACKAGE.Log;

	public LocatorContentSerializer() {
		super(ILocator.class);
	}

	@Override
	public void serialize(ILocator value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		if (value == null) {
			provider.defaultSerializeNull(gen);
			return;
		}
		gen.writeStartObject();
		provider.defaultSerializeField("name", value.getTypedName(), gen); //$NON-NLS-1$
		gen.writeFieldName("content"); //$NON-NLS-1$
		InputStream inputStream = value.getInputStream();
		try {
			// A length of -1 tells Jackson the size is unknown, so it reads the stream to its end.
			gen.writeBinary(inputStream, -1);
			Log.debug("{} serialized {} with {} bytes", this.getClass(), value.getTypedName(), value.getLength()); //$NON-NLS-1$
		} finally {
			StreamTools.close(inputStream);
		}
		gen.writeEndObject();
	}
}
