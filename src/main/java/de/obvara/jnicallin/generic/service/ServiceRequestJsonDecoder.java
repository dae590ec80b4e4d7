/*
 * Decoder for the JSON call style. It accepts either no data or exactly one String holding a JSON
 * object, and converts that object recursively into Args. Objects become named Args and arrays
 * become positional Args. Strings, numbers and booleans become Java values, and JSON null becomes
 * Java null.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

public class ServiceRequestJsonDecoder extends ServiceRequestDecoder {
	private static final ILogger Log = PACKAGE.Log;

	public ServiceRequestJsonDecoder() {
		super();
	}

	@Override
	protected IArgs basicDecode(Object[] data) throws IOException {
		// No data yields an empty argument set, as in the named decoder.
		if (data.length == 0) {
			return Args.create();
		}
		// More than one element, or a non-String element, is rejected with an IOException.
		if (data.length != 1 || !(data[0] instanceof String)) {
			throw new IOException("call style " + getContentType()
					+ " needs single string argument");
		}
		Object jsondata = data[0];
		Log.trace("service call args\n{}", jsondata);
		JsonReader reader = Json.createReader(new StringReader(
				(String) jsondata));
		// readObject throws the library's runtime JsonException, not an IOException, when the text
		// is not a single JSON object.
		JsonObject json = reader.readObject();
		// The static type JsonObject selects the object overload, which builds an Args and so
		// passes the check below.
		Object result = unwrap(json);
		if (result instanceof IArgs) {
			return (IArgs) result;
		}
		throw new IOException("call style " + getContentType()
				+ " json object expected");
	}

	@Override
	public String getContentType() {
		return ServiceInvocationStrategy.CALL_STYLE_JSON;
	}

	protected Object unwrap(JsonArray value) {
		Args args = Args.create();
		for (Iterator<JsonValue> it = value.iterator(); it.hasNext();) {
			JsonValue next = it.next();
			// Array elements keep their order as positional arguments.
			args.add(unwrap(next));
		}
		return args;
	}

	protected Object unwrap(JsonObject value) {
		Args args = Args.create();
		for (Iterator<Map.Entry<String, JsonValue>> it = value.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, JsonValue> next = it.next();
			// Object members become named arguments under their JSON keys, with nested values
			// converted recursively.
			args.put(next.getKey(), unwrap(next.getValue()));
		}
		return args;
	}

	protected Object unwrap(JsonValue value) {
		switch (value.getValueType()) {
		case ARRAY:
			return unwrap((JsonArray) value);
		case OBJECT:
			return unwrap((JsonObject) value);
		case STRING:
			return ((JsonString) value).getString();
		case NUMBER:
			// Integral numbers become int when they fit the int range and long otherwise; other
			// numbers become double.
			if (((JsonNumber) value).isIntegral()) {
				long longValue = ((JsonNumber) value).longValue();
				// Example: 42 fits an int and returns Integer 42; 3000000000 does not and returns
				// Long; 1.5 is not integral and returns Double.
				if (longValue == (int) longValue) {
					return (int) longValue;
				}
				return longValue;
			} else {
				return ((JsonNumber) value).doubleValue();
			}
		case FALSE:
			return Boolean.FALSE;
		case TRUE:
			return Boolean.TRUE;
		case NULL:
		default:
			// JSON null, and any value type not listed above, becomes Java null.
			return null;
		}
	}
}
