package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * Creates the (empty) locator that receives the content of a transported document while it is
 * deserialized; the document is the parser's current value.
 */
public interface ITransportItemLocatorFactory {

	public ILocator createLocator(JsonParser p, DeserializationContext ctx) throws IOException;

}
