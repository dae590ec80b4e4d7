/*
 * Turns a service result into lines of the form key=value;, one for each leaf value, where the key
 * is the path of names and indexes leading to that value. The public entry wraps the result and
 * starts the recursive dispatcher with a null name. Container handlers extend the name through
 * pathAppend with a dot and a key or index, then recurse, and write nothing themselves. Leaves
 * become text through serialize and the converter registry.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Flatten an object graph into a result string.
 * 
 */
public class ServiceResultNamedEncoder extends ServiceResultEncoder {
	private static final ILogger Log = PACKAGE.Log;

	protected void basicEncode(StringBuilder builder, String name, Object object)
			throws IOException {
		// Only containers and throwables are expanded. Everything else, after convert, is a leaf
		// and is written as one line ending in a semicolon and a newline.
		Object mappedObject = convert(object);
		if (mappedObject instanceof IArgs) {
			basicEncodeArgs(builder, name, (IArgs) mappedObject);
		} else if (mappedObject instanceof Map) {
			basicEncodeMap(builder, name, (Map) mappedObject);
		} else if (mappedObject instanceof Object[]) {
			basicEncodeArray(builder, name, (Object[]) mappedObject);
		} else if (mappedObject instanceof Collection) {
			basicEncodeCollection(builder, name, (Collection) mappedObject);
		} else if (mappedObject instanceof Iterator) {
			basicEncodeIterator(builder, name, (Iterator) mappedObject);
		} else if (mappedObject instanceof Throwable) {
			basicEncodeThrowable(builder, name, (Throwable) mappedObject);
		} else {
			builder.append(name);
			builder.append("=");
			builder.append(serialize(mappedObject));
			builder.append(";\n");
		}
	}

	@Override
	protected Object basicEncode(Object object) throws IOException {
		Object wrapped = wrap(object);
		StringBuilder builder = new StringBuilder();
		basicEncode(builder, null, wrapped);
		String result = builder.toString();
		Log.trace("service call result\n{}", result);
		return result;
	}

	protected void basicEncodeArgs(StringBuilder builder, String name,
			IArgs args) throws IOException {
		// An unnamed binding takes its position among all bindings as its key, counting named ones
		// too, so the third binding gets 2 if it has no name.
		int i = 0;
		Iterator it = args.bindings();
		while (it.hasNext()) {
			IArgs.IBinding binding = (IArgs.IBinding) it.next();
			String key = binding.getName();
			if (key == null) {
				key = "" + i;
			}
			i++;
			Object value = binding.getValue();
			String keyName = StringTools.pathAppend(name, ".", key);
			basicEncode(builder, keyName, value);
		}
	}

	protected void basicEncodeArray(StringBuilder builder, String name,
			Object[] objects) throws IOException {
		for (int i = 0; i < objects.length; i++) {
			String keyName = StringTools.pathAppend(name, ".", String.valueOf(i));
			basicEncode(builder, keyName, objects[i]);
		}
	}

	protected void basicEncodeCollection(StringBuilder builder, String name,
			Collection collection) throws IOException {
		// Collections and iterators carry no index of their own, so a counter supplies the path
		// segment. An empty container adds no lines at all.
		int i = 0;
		for (Object o : collection) {
			String keyName = StringTools.pathAppend(name, ".", String.valueOf(i));
			basicEncode(builder, keyName, o);
			i++;
		}
	}

	protected void basicEncodeIterator(StringBuilder builder, String name,
			Iterator iterator) throws IOException {
		int i = 0;
		while (iterator.hasNext()) {
			Object o = iterator.next();
			String keyName = StringTools.pathAppend(name, ".", String.valueOf(i));
			basicEncode(builder, keyName, o);
			i++;
		}
	}

	protected void basicEncodeMap(StringBuilder builder, String name, Map map)
			throws IOException {
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			String keyName = StringTools.pathAppend(name, ".", key);
			basicEncode(builder, keyName, value);
		}
	}

	protected void basicEncodeThrowable(StringBuilder builder, String name,
			Throwable e) throws IOException {
		// A throwable is expanded into _class and message entries plus its cause, recursively,
		// with no stack trace. Throwable.getCause returns null for a self-cause, so the recursion
		// ends at the root cause.
		String keyClass = StringTools.pathAppend(name, ".", "_class");
		basicEncode(builder, keyClass, e.getClass().getName());
		String keyMessage = StringTools.pathAppend(name, ".", "message");
		basicEncode(builder, keyMessage, e.getMessage());
		Throwable cause = e.getCause();
		if (cause != null) {
			String keyCause = StringTools.pathAppend(name, ".", "cause");
			basicEncode(builder, keyCause, cause);
		}
	}

	@Override
	public String getContentType() {
		return "named";
	}

	protected String serialize(Object object) throws IOException {
		// A null leaf serializes to an empty string, which gives a line such as key=; with nothing
		// after the equals sign.
		if (object == null) {
			return "";
		}
		try {
			return (String) ConverterRegistry.get().convert(object, String.class);
		} catch (ConversionException e) {
			throw new IOException(e);
		}
	}
}
