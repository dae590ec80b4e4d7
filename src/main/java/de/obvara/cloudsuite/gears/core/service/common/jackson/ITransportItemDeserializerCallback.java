package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;

import java.io.IOException;

/**
 * Told by {@link TransportItemDeserializer} when it creates a transport item (before its fields
 * are read) and when the item is complete.
 */
public interface ITransportItemDeserializerCallback {

	/**
	 * The created callbacks come after the item is made, named, set as the parser's current value
	 * and linked to its parent, but before its other fields are read.
	 */
	public void transportDocumentCreated(TransportDocument document, JsonParser p, DeserializationContext ctx)
			throws IOException;

	public void transportDocumentDeserialized(TransportDocument document, JsonParser p, DeserializationContext ctx)
			throws IOException;

	public void transportFolderCreated(TransportFolder folder, JsonParser p, DeserializationContext ctx)
			throws IOException;

	public void transportFolderDeserialized(TransportFolder folder, JsonParser p, DeserializationContext ctx)
			throws IOException;

}
