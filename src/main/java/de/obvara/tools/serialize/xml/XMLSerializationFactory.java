package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.IDeserializer;
import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.SerializationContext;

import java.io.IOException;

/**
 * Creates the XML serializers and deserializers of some kind of object.
 */
public abstract class XMLSerializationFactory {

	/**
	 * May return null when this factory cannot read; createDeserializer turns that into an
	 * IOException.
	 */
	protected abstract IDeserializer basicCreateDeserializer(SerializationContext context);

	/**
	 * May return null when this factory cannot write; createSerializer turns that into an
	 * IOException.
	 */
	protected abstract ISerializer basicCreateSerializer(SerializationContext context);

	/**
	 * A deserializer reading from context.
	 */
	public IDeserializer createDeserializer(SerializationContext context) throws IOException {
		IDeserializer deserializer = basicCreateDeserializer(context);
		if (deserializer == null) {
			throw new IOException(getClass().getName() + " can not read"); //$NON-NLS-1$
		}
		return deserializer;
	}

	/**
	 * The class of the objects this factory reads and writes.
	 */
	@SuppressWarnings("rawtypes")
	public abstract Class getSerializationType();

	/**
	 * A serializer writing to context.
	 */
	public ISerializer createSerializer(SerializationContext context) throws IOException {
		ISerializer serializer = basicCreateSerializer(context);
		if (serializer == null) {
			throw new IOException(getClass().getName() + " can not write"); //$NON-NLS-1$
		}
		return serializer;
	}
}
