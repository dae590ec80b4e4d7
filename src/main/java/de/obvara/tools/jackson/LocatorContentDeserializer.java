/*
 * Jackson deserializer declared for ILocator whose deserialize method always throws
 * UnsupportedOperationException, so no locator is ever built from JSON through it.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class LocatorContentDeserializer extends StdDeserializer<ILocator> {

	private static final ILogger Log = PACKAGE.Log;

	protected LocatorContentDeserializer() {
		super(ILocator.class);
	}

	@Override
	public ILocator deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		throw new UnsupportedOperationException();
	}

}
