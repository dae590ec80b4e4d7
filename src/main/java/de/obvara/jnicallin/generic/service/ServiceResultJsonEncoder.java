/*
 * Turns a service result into JSON text by walking its object graph with a streaming javax.json
 * generator. The public entry wraps the result, and a recursive dispatcher then converts each
 * value and picks a writer by its runtime type. Container writers open an object or array, call
 * the dispatcher back for each element, and close it. The name argument carries the member key
 * inside objects; it is null at the root and inside arrays, where the generator takes unnamed
 * values. Types that match no case are turned into strings through the converter registry.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

public class ServiceResultJsonEncoder extends ServiceResultEncoder {
	private static final ILogger Log = PACKAGE.Log;

	protected void basicEncode(JsonGenerator generator, String name, Object object)
			throws IOException {
		// Each value is passed through convert before dispatch, so the type tests below see the
		// converted object rather than the raw one.
		Object mappedObject = convert(object);
		// The order of the tests matters: IArgs is checked before Map, and Integer and Long before
		// the Number fallback, so those two stay integral instead of being written through
		// doubleValue. A null never matches instanceof, so it falls through to the null branch.
		if (mappedObject instanceof IArgs) {
			basicEncodeArgs(generator, name, (IArgs) mappedObject);
		} else if (mappedObject instanceof Map) {
			basicEncodeMap(generator, name, (Map) mappedObject);
		} else if (mappedObject instanceof Object[]) {
			basicEncodeArray(generator, name, (Object[]) mappedObject);
		} else if (mappedObject instanceof Collection) {
			basicEncodeCollection(generator, name, (Collection) mappedObject);
		} else if (mappedObject instanceof Iterator) {
			basicEncodeIterator(generator, name, (Iterator) mappedObject);
		} else if (mappedObject instanceof Throwable) {
			basicEncodeThrowable(generator, name, (Throwable) mappedObject);
		} else if (mappedObject instanceof Boolean) {
			basicEncodeBoolean(generator, name, (Boolean) mappedObject);
		} else if (mappedObject instanceof String) {
			basicEncodeString(generator, name, (String) mappedObject);
		} else if (mappedObject instanceof Integer) {
			basicEncodeInteger(generator, name, (Integer) mappedObject);
		} else if (mappedObject instanceof Long) {
			basicEncodeLong(generator, name, (Long) mappedObject);
		} else if (mappedObject instanceof Number) {
			basicEncodeNumber(generator, name, (Number) mappedObject);
		} else if (mappedObject == null) {
			basicEncodeNull(generator, name);
		} else {
			basicEncodeMapped(generator, name, mappedObject);
		}
	}

	@Override
	protected Object basicEncode(Object object) throws IOException {
		Object wrapped = wrap(object);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The generator writes into the in-memory buffer, and nothing reaches the caller until
		// those bytes are decoded below.
		JsonGenerator generator = Json.createGenerator(os);
		basicEncode(generator, null, wrapped);
		// Closing flushes the generator's buffered output into os, so it has to happen before
		// toByteArray.
		generator.close();
		// the generator writes UTF-8 to byte streams
		String result = new String(os.toByteArray(), StandardCharsets.UTF_8);
		Log.trace("service call result\n{}", result);
		return result;
	}

	protected void basicEncodeArgs(JsonGenerator generator, String name,
			IArgs args) throws IOException {
		if (name == null) {
			generator.writeStartObject();
		} else {
			generator.writeStartObject(name);
		}
		// i counts every binding, named or not, so an unnamed binding gets its position as key:
		// bindings named a, unnamed, unnamed yield the keys a, 1, 2.
		int i = 0;
		Iterator it = args.bindings();
		while (it.hasNext()) {
			IArgs.IBinding binding = (IArgs.IBinding) it.next();
			String key = binding.getName();
			if (key == null) {
				key = "" + i;
			}
			i++;
			basicEncode(generator, key, binding.getValue());
		}
		generator.writeEnd();
	}

	protected void basicEncodeArray(JsonGenerator generator, String name,
			Object[] objects) throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		for (int i = 0; i < objects.length; i++) {
			// Array elements are written without a name, as the generator requires inside an
			// array.
			basicEncode(generator, null, objects[i]);
		}
		generator.writeEnd();
	}

	protected void basicEncodeBoolean(JsonGenerator generator, String name,
			boolean b) throws IOException {
		if (name == null) {
			generator.write(b);
		} else {
			generator.write(name, b);
		}
	}

	protected void basicEncodeCollection(JsonGenerator generator, String name,
			Collection collection) throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		for (Object o : collection) {
			basicEncode(generator, null, o);
		}
		generator.writeEnd();
	}

	protected void basicEncodeInteger(JsonGenerator generator, String name,
			int i) throws IOException {
		if (name == null) {
			generator.write(i);
		} else {
			generator.write(name, i);
		}
	}

	protected void basicEncodeIterator(JsonGenerator generator, String name,
			Iterator iterator) throws IOException {
		if (name == null) {
			generator.writeStartArray();
		} else {
			generator.writeStartArray(name);
		}
		// The iterator is drained while writing, so the same iterator cannot be encoded a second
		// time.
		while (iterator.hasNext()) {
			Object o = iterator.next();
			basicEncode(generator, null, o);
		}
		generator.writeEnd();
	}

	protected void basicEncodeLong(JsonGenerator generator, String name, long l)
			throws IOException {
		if (name == null) {
			generator.write(l);
		} else {
			generator.write(name, l);
		}
	}

	protected void basicEncodeMap(JsonGenerator generator, String name, Map map)
			throws IOException {
		if (name == null) {
			generator.writeStartObject();
		} else {
			generator.writeStartObject(name);
		}
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// String.valueOf turns a null key into the text "null" and any other key into its
			// toString.
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			basicEncode(generator, key, value);
		}
		generator.writeEnd();
	}

	protected void basicEncodeMapped(JsonGenerator generator, String name,
			Object object) throws IOException {
		try {
			// This is the fallback for types that no writer above handles. A ConversionException
			// is rethrown as IOException, so callers only have to deal with IOException.
			String value = (String) ConverterRegistry.get().convert(object,
					String.class);
			basicEncodeString(generator, name, value);
		} catch (ConversionException e) {
			throw new IOException(e);
		}
	}

	protected void basicEncodeNull(JsonGenerator generator, String name)
			throws IOException {
		if (name == null) {
			generator.writeNull();
		} else {
			generator.writeNull(name);
		}
	}

	protected void basicEncodeNumber(JsonGenerator generator, String name,
			Number number) throws IOException {
		if (name == null) {
			// Any other Number is written through doubleValue, so values beyond double precision
			// are rounded.
			generator.write(number.doubleValue());
		} else {
			generator.write(name, number.doubleValue());
		}
	}

	protected void basicEncodeString(JsonGenerator generator, String name,
			String string) throws IOException {
		if (name == null) {
			generator.write(string);
		} else {
			generator.write(name, string);
		}
	}

	protected void basicEncodeThrowable(JsonGenerator generator, String name,
			Throwable e) throws IOException {
		if (name == null) {
			generator.writeStartObject();
		} else {
			generator.writeStartObject(name);
		}
		// Each field goes back through the dispatcher, so a null message becomes a JSON null, for
		// example {"_class":"java.lang.IllegalStateException","message":null,"stacktrace":"..."}.
		basicEncode(generator, "_class", e.getClass().getName());
		basicEncode(generator, "message", e.getMessage());
		basicEncode(generator, "stacktrace", ExceptionTools.getStackTraceString(e));
		generator.writeEnd();
	}

	@Override
	public String getContentType() {
		return "json";
	}
}
