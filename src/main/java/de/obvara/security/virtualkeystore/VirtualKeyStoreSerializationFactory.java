/*
 * Registers VirtualKeyStore as the type this XML serialization factory handles, and creates a new
 * VirtualKeyStoreSerializer for each serialization context.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.serialize.IDeserializer;
import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializationFactory;

public class VirtualKeyStoreSerializationFactory extends XMLSerializationFactory {

	protected IDeserializer basicCreateDeserializer(
			SerializationContext aContext) {
		return null;
	}

	protected ISerializer basicCreateSerializer(SerializationContext aContext) {
		return new VirtualKeyStoreSerializer(aContext);
	}

	public Class getSerializationType() {
		return VirtualKeyStore.class;
	}

}
