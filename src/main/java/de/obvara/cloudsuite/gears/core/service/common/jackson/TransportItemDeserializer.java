/*
 * Deserializes polymorphic transport items by reading a fixed header before handing off to Jackson
 * bean deserializers. Each item object must start with a type field, d for document or f for
 * folder, followed by a name field; the item is built from that name, registered as the parser's
 * current value, linked to an enclosing folder, then filled from the remaining fields. An optional
 * callback is told once after creation and once after full deserialization, so it can act on an
 * item while its fields are still being read.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * A special deserializer to deserialize {@link TransportItem} elements.
 */
public class TransportItemDeserializer extends StdDeserializer<TransportItem> {
	private static final String FIELD_NAME = "name";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Null when built with the no-argument constructor, in which case no notifications are sent.
	 */
	private final ITransportItemDeserializerCallback callback;

	public TransportItemDeserializer() {
		super(TransportItem.class);
		this.callback = null;
	}

	public TransportItemDeserializer(ITransportItemDeserializerCallback callback) {
		super(TransportItem.class);
		this.callback = callback;
	}

	/**
	 * We are inside a structure like
	 *
	 * <pre>
	 * Folder1
	 *   Folder2 [--- here
	 *     Document0
	 *     Document1
	 * </pre>
	 *
	 * we need to know the enclosing folder of Folder2 to be able to resolve any
	 * relative references.
	 */
	protected void assignParent(JsonParser p, TransportItem transportItem) {
		// Walks two levels up: from the item's object context to the enclosing array, then to the
		// object holding that array, whose current value was set when a folder was deserialized.
		// Top-level items find no folder there and get no parent.
		JsonStreamContext context = p.getParsingContext();
		if (context != null) {
			context = context.getParent();
		}
		if (context != null) {
			context = context.getParent();
		}
		if (context != null) {
			Object value = context.getCurrentValue();
			if (value instanceof TransportFolder) {
				transportItem.setParent((TransportFolder) value);
			}
		}
	}

	/**
	 * Creates and resolves a fresh bean deserializer on every call, so no deserializer is cached
	 * across items; resolve completes its property setup before use.
	 */
	protected JsonDeserializer<?> createDeserializer(DeserializationContext ctx, Class<?> clazz) throws IOException {
		JavaType type = ctx.getTypeFactory().constructType(clazz);
		BeanDescription beanDesc = ctx.getConfig().introspect(type);
		JsonDeserializer<?> deser = ctx.getFactory().createBeanDeserializer(ctx, type, beanDesc);
		if (deser instanceof ResolvableDeserializer) {
			((ResolvableDeserializer) deser).resolve(ctx);
		}
		return deser;
	}

	@Override
	public TransportItem deserialize(JsonParser p, DeserializationContext ctx)
			throws IOException {
		// Example: for {"type":"d","name":"a.txt",...} the parser sits on START_OBJECT; the next
		// two tokens give the field name type and its value d, which selects deserializeDocument.
		// Input like {"name":"a","type":"d"} fails because type must come first, and {} fails with
		// "found }".
		JsonToken token = p.getCurrentToken();
		if (token == JsonToken.VALUE_NULL) {
			return null;
		}
		if (token == JsonToken.START_OBJECT) {
			// The guard keeps the memory queries out of the path when tracing is off.
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("memory: total {}, free {}", Runtime.getRuntime()
						.totalMemory(), Runtime.getRuntime().freeMemory());
			}
			p.nextToken();
			String name = p.getText();
			if ("type".equals(name)) {
				p.nextToken();
				name = p.getText();
				if ("d".equals(name)) {
					return deserializeDocument(p, ctx);
				}
				if ("f".equals(name)) {
					return deserializeFolder(p, ctx);
				}
				throw new JsonMappingException(p, "'type' " + name
						+ " not supported");
			}
			throw new JsonMappingException(p, "'type' required as first element, found "
					+ name);
		}
		throw new JsonMappingException(p, "unsupported token "
				+ token);
	}

	protected TransportItem deserializeDocument(JsonParser p, DeserializationContext ctx) throws IOException {
		@SuppressWarnings("unchecked")
		JsonDeserializer<Object> deserializer = (JsonDeserializer<Object>) createDeserializer(ctx, TransportDocument.class);
		// Expects the name field; after two more steps the parser sits on the first remaining
		// field or on END_OBJECT, the position from which the bean deserializer continues into the
		// existing instance.
		p.nextToken();
		String name = p.getText();
		if (FIELD_NAME.equals(name)) {
			p.nextToken();
			name = p.getText();
			p.nextToken();
			TransportDocument transportDocument = new TransportDocument(name);
			// Must happen before the content is read, because the default locator factory takes
			// the document from the parser's current value.
			p.setCurrentValue(transportDocument);
			assignParent(p, transportDocument);
			if (callback != null) {
				callback.transportDocumentCreated(transportDocument, p, ctx);
			}
			Log.debug("creating document {}", transportDocument);
			// Fills the pre-built instance from the remaining fields rather than creating a new
			// one, so the name and parent set above are kept.
			deserializer.deserialize(p, ctx, transportDocument);
			if (callback != null) {
				callback.transportDocumentDeserialized(transportDocument, p, ctx);
			}
			return transportDocument;
		}
		throw new JsonMappingException(p, "'name' required as second element");
	}

	protected TransportFolder deserializeFolder(JsonParser p,
			DeserializationContext ctx) throws IOException {
		@SuppressWarnings("unchecked")
		JsonDeserializer<Object> deserializer = (JsonDeserializer<Object>) createDeserializer(ctx, TransportFolder.class);
		p.nextToken();
		String name = p.getText();
		if (FIELD_NAME.equals(name)) {
			p.nextToken();
			name = p.getText();
			p.nextToken();
			TransportFolder transportFolder = new TransportFolder(name);
			// Children deserialized inside this folder find it here, as the current value of their
			// grandparent context in assignParent.
			p.setCurrentValue(transportFolder);
			assignParent(p, transportFolder);
			Log.debug("creating folder {}", transportFolder);
			if (callback != null) {
				callback.transportFolderCreated(transportFolder, p, ctx);
			}
			deserializer.deserialize(p, ctx, transportFolder);
			if (callback != null) {
				callback.transportFolderDeserialized(transportFolder, p, ctx);
			}
			return transportFolder;
		}
		throw new JsonMappingException(p, "'name' required as second element");
	}

}
