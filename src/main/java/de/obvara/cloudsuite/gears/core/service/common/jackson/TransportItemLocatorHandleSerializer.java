package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.net.URL;

/**
 * Writes the handle of a transport item (a reference the service resolves) as string: the
 * locator's URL, else its full name.
 */
public class TransportItemLocatorHandleSerializer extends StdSerializer<ILocator> {

	private static final long serialVersionUID = 1L;

	public TransportItemLocatorHandleSerializer() {
		super(ILocator.class);
	}

	@Override
	public void serialize(ILocator value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// A locator without a URL is written by its full name; the deserializer passes either form
		// to LocatorFactory.createLocator.
		URL url = value.toURL();
		gen.writeString(url != null ? url.toExternalForm() : value.getFullName());
	}

}
