package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * Writes the path of a transport item on a shared file system: the locator's full name.
 */
public class TransportItemLocatorPathSerializer extends StdSerializer<ILocator> {

	private static final long serialVersionUID = 1L;

	public TransportItemLocatorPathSerializer() {
		super(ILocator.class);
	}

	@Override
	public void serialize(ILocator value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// Only the full name is written, never a URL as the handle serializer does; null paths are
		// left out by NON_NULL.
		gen.writeString(value.getFullName());
	}

}
