package de.obvara.tools.serialize.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Static helpers for XML serialization.
 */
public class XMLSerializationTools {

	/**
	 * object as XML bytes (UTF-8), written by a serializer of factory.
	 */
	public static byte[] serialize(XMLSerializationFactory factory, Object object, boolean indent) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLSerializationContext context = new XMLSerializationContext(out, indent);
		// The bytes are complete once serialize returns, because it ends the document and flushes
		// the stream.
		factory.createSerializer(context).serialize(object);
		return out.toByteArray();
	}

	private XMLSerializationTools() {
	}
}
