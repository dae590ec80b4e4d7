/*
 * XML serialization factory for ShapeStyleRegistryImpl that hands out a ShapeStyleSerializer bound
 * to the given context and creates no deserializer.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.serialize.IDeserializer;
import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializationFactory;

public class ShapeStyleSerializationFactory
		extends XMLSerializationFactory {

	@Override
	protected IDeserializer basicCreateDeserializer(
			final SerializationContext context) {
		return null;
	}

	@Override
	protected ISerializer basicCreateSerializer(
			final SerializationContext context) {
		// A new serializer is created for each context.
		return new ShapeStyleSerializer(context);
	}

	@Override
	public Class getSerializationType() {
		return ShapeStyleRegistryImpl.class;
	}

}
