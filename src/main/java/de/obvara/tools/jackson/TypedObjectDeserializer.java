/*
 * Reads the same {"@class": name, "value": ...} object as TypedDeserializer, with the same ALLOWED
 * check and the same field order, but returns the value inside a DtoTypedObject. A JSON null still
 * gives null rather than a wrapper.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;

import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class TypedObjectDeserializer extends StdDeserializer<DtoTypedObject> {

	protected TypedObjectDeserializer() {
		super(DtoTypedObject.class);
	}

	@Override
	public DtoTypedObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		JsonToken token = p.getCurrentToken();
		if (token == JsonToken.VALUE_NULL) {
			return null;
		}
		if (token == JsonToken.START_OBJECT) {
			token = p.nextToken();
			if ("@class".equals(p.getText())) {
				token = p.nextToken();
				String className = p.getText();
				// Uses TypedDeserializer's allow list, so both readers accept exactly the same
				// class names.
				if (TypedDeserializer.ALLOWED.validateSubClassName(ctxt.getConfig(),
						ctxt.constructType(Object.class), className) != PolymorphicTypeValidator.Validity.ALLOWED) {
					throw new IOException("class '" + className + "' not allowed");
				}
				Class<?> clazz;
				try {
					clazz = ClassTools.createClass(className, Object.class, null);
				} catch (ObjectCreationException e) {
					throw new IOException(e);
				}
				token = p.nextToken();
				String field = p.getText();
				if ("value".equals(field)) {
					token = p.nextToken();
					Object result = ctxt.readValue(p, clazz);
					// Any field after "value" leaves the parser on that field name instead of
					// END_OBJECT, so extra fields are rejected.
					token = p.nextToken();
					if (token != JsonToken.END_OBJECT) {
						throw new IOException("unsupported token " + token);
					}
					return new DtoTypedObject(result);
				}
				// Reached when the second field is not "value", as in
				// {"@class":"java.lang.String","x":1}; by then the class has already been
				// resolved.
				throw new IOException("unknown token " + field);
			}
			throw new IOException("@class required as first element");
		} else {
			throw new IOException("unsupported token " + token);
		}
	}

}
