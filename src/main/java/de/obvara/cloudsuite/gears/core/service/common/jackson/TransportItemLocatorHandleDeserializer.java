package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;

import java.io.IOException;

/**
 * Reads the handle of a transport item (a string) as the locator the locator factory creates
 * for it.
 */
public class TransportItemLocatorHandleDeserializer extends StdDeserializer<ILocator> {

	private static final long serialVersionUID = 1L;

	public TransportItemLocatorHandleDeserializer() {
		super(ILocator.class);
	}

	@Override
	public ILocator deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
		String handle = p.getValueAsString();
		// An empty string is read as no handle, so such an item has no handle and, for a folder,
		// is not a link.
		if (handle == null || handle.isEmpty()) {
			return null;
		}
		return LocatorFactory.get().createLocator(handle);
	}

}
