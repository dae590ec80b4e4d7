package de.obvara.javascript.engine.mozilla;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import de.obvara.javascript.engine.JSEngine;

/**
 * Conversions between script (Rhino) and Java values.
 */
public class JSTools {

	/**
	 * An array of the value: the elements of a script array or Java array, the elements of a
	 * collection, else the value alone; null for null.
	 */
	public static Object objectToArray(Object value) {
		List<Object> list = objectToList(value);
		// Null and undefined give null, not an empty array.
		return list == null ? null : list.toArray();
	}

	/**
	 * A list of the value: the elements of a script array or Java array, the elements of a
	 * collection, else the value alone; null for null or undefined.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> objectToList(Object value) {
		if (value == null || value instanceof Undefined) {
			return null;
		}
		if (value instanceof NativeArray) {
			return (List<T>) toJavaList((NativeArray) value);
		}
		// Copied, so the result can be changed without touching the source. These elements are
		// kept as they are, unlike the elements of script arrays, which are converted.
		if (value instanceof Object[]) {
			return (List<T>) new ArrayList<>(Arrays.asList((Object[]) value));
		}
		if (value instanceof Collection) {
			return (List<T>) new ArrayList<>((Collection<?>) value);
		}
		// Any other value, including a script object, becomes a one-element list.
		List<Object> result = new ArrayList<>();
		result.add(toJava(value));
		return (List<T>) result;
	}

	/**
	 * The Java form of a script value: wrapped Java objects unwrapped, script strings as
	 * {@link String}, undefined as null; script objects stay as they are.
	 */
	public static Object toJava(Object value) {
		// Rhino's marker for an absent property counts as null too.
		if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
			return null;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		// Covers Rhino's concatenated strings and any other char sequence.
		if (value instanceof CharSequence) {
			return value.toString();
		}
		// Numbers, booleans and script objects are returned as they are.
		return value;
	}

	/**
	 * The date of a script Date object.
	 */
	public static Date toJavaDate(ScriptableObject value) {
		if (value == null) {
			return null;
		}
		Object unwrapped = toJava(value);
		if (unwrapped instanceof Date) {
			return (Date) unwrapped;
		}
		// Otherwise the value's number, in milliseconds since the epoch. An invalid date is NaN
		// and gives null; fractions are cut, so 1.9 gives 1 ms.
		double time = ScriptRuntime.toNumber(value);
		if (Double.isNaN(time)) {
			return null;
		}
		return new Date((long) time);
	}

	/**
	 * The elements of a script array as Java values.
	 */
	public static List<Object> toJavaList(NativeArray array) {
		List<Object> result = new ArrayList<>();
		if (array == null) {
			return result;
		}
		// Read by index, so holes become null entries and the list keeps the array's length.
		long length = array.getLength();
		for (int i = 0; i < length; i++) {
			Object element = array.get(i, array);
			result.add(toJava(element));
		}
		return result;
	}

	/**
	 * A script array of the elements of a Java array or collection (or of the value alone).
	 */
	public static NativeArray toNativeArray(Object value) {
		List<Object> list = objectToList(value);
		if (list == null) {
			list = new ArrayList<>();
		}
		Scriptable scope = JSEngine.get().getStandardScope();
		Object[] elements = new Object[list.size()];
		for (int i = 0; i < elements.length; i++) {
			// Elements are converted as script values of the shared scope.
			elements[i] = JSEngine.get().toScript(list.get(i), scope);
		}
		NativeArray array = new NativeArray(elements);
		// Without the Array prototype and a parent, the array would lack methods such as push.
		ScriptRuntime.setBuiltinProtoAndParent(array, scope, TopLevel.Builtins.Array);
		return array;
	}

	/**
	 * A script Date object of the date.
	 */
	public static Scriptable toNativeDate(Date date) {
		if (date == null) {
			return null;
		}
		Context cx = Context.enter();
		try {
			// Built from milliseconds, like new Date(ms) in script.
			return cx.newObject(JSEngine.get().getStandardScope(), "Date", new Object[] { Double.valueOf(date.getTime()) }); //$NON-NLS-1$
		} finally {
			Context.exit();
		}
	}

	private JSTools() {
	}
}
