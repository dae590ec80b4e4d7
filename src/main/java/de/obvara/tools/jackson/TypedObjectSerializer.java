/*
 * Writes a DtoTypedObject as an object with @class and value fields. The class is taken from the
 * wrapped value's runtime type, not from the stored clazz field. A missing wrapper or a null
 * wrapped value is written as JSON null, so no @class field appears in that case.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class TypedObjectSerializer extends StdSerializer<DtoTypedObject> {

	public TypedObjectSerializer() {
		super(DtoTypedObject.class);
	}

	protected boolean isPrimitive(Object value) {
		return (value instanceof Number || value instanceof Boolean || value instanceof String);
	}

	@Override
	public void serialize(DtoTypedObject value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		if (value == null || value.getValue() == null) {
			provider.defaultSerializeNull(gen);
			return;
		}
		gen.writeStartObject();
		provider.defaultSerializeField("@class", value.getValue().getClass(), gen); //$NON-NLS-1$
		provider.defaultSerializeField("value", value.getValue(), gen); //$NON-NLS-1$
		gen.writeEndObject();
	}

}
