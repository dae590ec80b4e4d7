/*
 * Writes any non-null value as an object holding its runtime class under @class and the value
 * itself under value, each through the provider's default serialization; null becomes JSON null.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class TypedSerializer extends StdSerializer<Object> {

	public TypedSerializer() {
		super(Object.class);
	}

	protected boolean isPrimitive(Object value) {
		return (value instanceof Number || value instanceof Boolean || value instanceof String);
	}

	@Override
	public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		if (value == null) {
			provider.defaultSerializeNull(gen);
			return;
		}
		gen.writeStartObject();
		provider.defaultSerializeField("@class", value.getClass(), gen); //$NON-NLS-1$
		// The inner value is serialized with whatever serializer the provider finds for its
		// runtime type.
		provider.defaultSerializeField("value", value, gen); //$NON-NLS-1$
		gen.writeEndObject();
	}

}
