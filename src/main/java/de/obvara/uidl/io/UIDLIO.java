/*
 * Reads and writes a UIDLUI as JSON through Jackson, using the given locator's input or output
 * stream and a fresh ObjectMapper for each call.
 */
package de.obvara.uidl.io;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import de.obvara.tools.locator.ILocator;
import de.obvara.uidl.model.UIDLUI;

import java.io.IOException;

/**
 * Convience methods to write/read UIDL documents as JSON.
 * 
 */
public class UIDLIO {

	public UIDLIO() {
		super();
	}

	public UIDLUI deserialize(ILocator locator) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		// Accepts Java-style comments in the JSON, so annotated, hand-written documents still
		// parse.
		mapper.enable(JsonParser.Feature.ALLOW_COMMENTS);
		return mapper.readValue(locator.getInputStream(), UIDLUI.class);
	}

	public void serialize(UIDLUI ui, ILocator locator) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		// Pretty-prints the output with indentation.
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		mapper.writeValue(locator.getOutputStream(), ui);
	}
}
