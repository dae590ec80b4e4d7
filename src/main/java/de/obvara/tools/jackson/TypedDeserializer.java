/*
 * Reads a typed JSON value and returns it as the class it names. The value must be an object whose
 * first field "@class" names a Java class and whose second field "value" holds that class's JSON
 * form. The name must pass ALLOWED before the class is loaded, and any other shape raises an
 * IOException. For example {"@class":"java.lang.Integer","value":5} yields the Integer 5, and a
 * JSON null yields null.
 */
package de.obvara.tools.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;

import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.regex.Pattern;

public class TypedDeserializer extends StdDeserializer<Object> {

	/**
	 * The classes a typed value may name, checked by name before the class is loaded: the suite's
	 * own (the result objects a server writes) and the plain values.
	 */
	static final PolymorphicTypeValidator ALLOWED = BasicPolymorphicTypeValidator.builder()
			.allowIfSubType("de.obvara.")
			.allowIfSubType(Pattern.compile(
					"java\\.lang\\.(String|Boolean|Byte|Short|Integer|Long|Float|Double)|java\\.math\\.Big(Integer|Decimal)"))
			.build();

	protected TypedDeserializer() {
		super(Object.class);
	}

	@Override
	public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		JsonToken token = p.getCurrentToken();
		if (token == JsonToken.VALUE_NULL) {
			return null;
		}
		if (token == JsonToken.START_OBJECT) {
			token = p.nextToken();
			// After START_OBJECT the parser sits on the first field name; an empty object leaves
			// it on END_OBJECT instead, which fails this test.
			if ("@class".equals(p.getText())) {
				token = p.nextToken();
				String className = p.getText();
				// A name passes when it starts with the prefix or wholly matches the pattern;
				// checking before createClass keeps any other name from being loaded at all.
				if (ALLOWED.validateSubClassName(ctxt.getConfig(), ctxt.constructType(Object.class),
						className) != PolymorphicTypeValidator.Validity.ALLOWED) {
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
					// readValue starts at the current token, so the parser first steps onto the
					// value; afterwards it rests on the value's last token, and one more step must
					// reach the closing brace.
					token = p.nextToken();
					Object result = ctxt.readValue(p, clazz);
					token = p.nextToken();
					if (token != JsonToken.END_OBJECT) {
						throw new IOException("unsupported token " + token);
					}
					return result;
				}
				throw new IOException("unknown token " + field);
			}
			throw new IOException("@class required as first element");
		} else {
			throw new IOException("unsupported token " + token);
		}
	}

}
