package de.obvara.tools.functor;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;

/**
 * Static helpers to read typed values from {@link IArgs} by dotted paths ("a.b.c" walks through
 * nested args; a numeric segment selects a binding by position) and to convert args from and to
 * plain Java structures. A getter returns its default when the path is not defined or its value is
 * null, and converts strings to the requested type.
 */
public class ArgTools {

	/**
	 * Visits the named bindings walked by
	 * {@link ArgTools#visitNamedBindings(String, IArgs, IBindingProcessor)}.
	 */
	public interface IBindingProcessor {

		/**
		 * Called for a binding whose value is an {@link IArgs}, before its bindings are visited.
		 * 
		 * @param path
		 *            the dotted path of the binding
		 * @return ignored
		 */
		public Object visitArgs(String path, IArgs value);

		/**
		 * Called for a binding whose value is not an {@link IArgs}.
		 * 
		 * @param parentPath
		 *            the dotted path of the args holding the binding
		 * @param parent
		 *            the args holding the binding
		 * @return ignored
		 */
		public Object visitBinding(String parentPath, IArgs parent, IArgs.IBinding binding);
	}

	/**
	 * Marks a path that is not defined, so that a binding that exists with a null value can be
	 * told apart from one that is missing. isDefined depends on this.
	 */
	private static final Object UNDEFINED = new Object();

	/**
	 * The whole path is first tried as a literal name, so a binding named "a.b" wins over nesting.
	 * After that, each dot is tried from left to right. For "a.b.c" the splits are "a" + "b.c",
	 * then "a.b" + "c". A failed nested lookup falls through to the next split instead of ending
	 * the search.
	 */
	private static Object basicGetPath(IArgs args, String path) {
		if (args == null || path == null) {
			return UNDEFINED;
		}
		if (args.isDefined(path)) {
			return args.get(path);
		}
		int dot = path.indexOf('.');
		while (dot > 0) {
			String head = path.substring(0, dot);
			Object value = UNDEFINED;
			if (args.isDefined(head)) {
				value = args.get(head);
			} else if (isIndex(head)) {
				int index = Integer.parseInt(head);
				// isIndex accepts digits only, so the index is never negative. The bound check
				// keeps an index past the end UNDEFINED rather than null.
				if (index < args.size()) {
					value = args.get(index);
				}
			}
			if (value instanceof IArgs) {
				Object result = basicGetPath((IArgs) value, path.substring(dot + 1));
				if (result != UNDEFINED) {
					return result;
				}
			}
			dot = path.indexOf('.', dot + 1);
		}
		// The last resort is a path that is a plain position, e.g. "0".
		if (isIndex(path)) {
			int index = Integer.parseInt(path);
			if (index < args.size()) {
				return args.get(index);
			}
		}
		return UNDEFINED;
	}

	public static IArgs getArgs(IArgs args, String path, IArgs defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof IArgs) {
			return (IArgs) value;
		}
		if (value instanceof Map) {
			return toArgs((Map<?, ?>) value);
		}
		// A non-empty string is parsed as args text, either JSON or name=value pairs.
		if (value instanceof String && !((String) value).isEmpty()) {
			return toArgs((String) value);
		}
		return defaultValue;
	}

	public static boolean getBool(IArgs args, String path, boolean defaultValue) {
		return toBoolean(getPath(args, path), defaultValue);
	}

	public static boolean getBoolean(IArgs args, String path, boolean defaultValue) {
		return toBoolean(getPath(args, path), defaultValue);
	}

	public static byte getByte(IArgs args, String path, byte defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof Number) {
			return ((Number) value).byteValue();
		}
		// Integer.decode also accepts "0x1F", "#1F" and octal "010". byteValue keeps the low 8
		// bits, so "300" gives 44.
		if (value instanceof String && !((String) value).trim().isEmpty()) {
			return Integer.decode(((String) value).trim()).byteValue();
		}
		return defaultValue;
	}

	public static byte[] getByteArray(IArgs args, String path, byte[] defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof String) {
			// The MIME decoder skips line breaks. An empty string gives an empty array, not the
			// default.
			return Base64.getMimeDecoder().decode((String) value);
		}
		return defaultValue;
	}

	@SuppressWarnings("rawtypes")
	public static Class getClass(IArgs args, String path, Class defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof Class) {
			return (Class) value;
		}
		if (value instanceof String && !((String) value).isEmpty()) {
			try {
				// The context class loader is tried first, then the loader of this class. A class
				// missing from both raises IllegalArgumentException.
				return Class.forName((String) value, true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e) {
				try {
					return Class.forName((String) value);
				} catch (ClassNotFoundException e1) {
					throw new IllegalArgumentException("class '" + value + "' not found", e1); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return defaultValue;
	}

	/**
	 * A color given as {@link Color}, "#rrggbb", "r g b" (0..255 or 0..1) or a list of components.
	 */
	public static Color getColor(IArgs args, String path, Color defaultValue) {
		Object value = getPath(args, path);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Color) {
			return (Color) value;
		}
		List<Object> components = null;
		if (value instanceof IArgs) {
			components = toList((IArgs) value);
		} else if (value instanceof Collection) {
			components = new ArrayList<>((Collection<?>) value);
		} else if (value instanceof float[]) {
			float[] f = (float[]) value;
			// Float components must lie in 0..1, otherwise Color throws. Components past the third
			// are ignored.
			return f.length >= 3 ? new Color(f[0], f[1], f[2]) : defaultValue;
		} else if (value instanceof Number) {
			// A number is packed RGB, e.g. 0xFF0000 is red. Alpha is always 255.
			return new Color(((Number) value).intValue());
		} else {
			String s = String.valueOf(value).trim();
			if (s.isEmpty()) {
				return defaultValue;
			}
			if (s.startsWith("#")) { //$NON-NLS-1$
				// "#ff0000" is read as hex and gives red.
				return new Color(Integer.parseInt(s.substring(1), 16));
			}
			components = new ArrayList<>();
			for (String part : s.split("[\\s,;]+")) { //$NON-NLS-1$
				components.add(part);
			}
		}
		// With fewer than three components the default is returned. Extra components, such as
		// alpha, are ignored.
		if (components.size() < 3) {
			return defaultValue;
		}
		float[] c = new float[3];
		// The 0..1 scale is used only when no component exceeds 1, so "1 1 1" is white. "0.5 128
		// 0" uses the int scale, and 0.5 truncates to 0. Text that is not a number throws
		// NumberFormatException.
		boolean unit = true;
		for (int i = 0; i < 3; i++) {
			c[i] = Float.parseFloat(String.valueOf(components.get(i)).trim());
			if (c[i] > 1.0f) {
				unit = false;
			}
		}
		if (unit) {
			return new Color(c[0], c[1], c[2]);
		}
		return new Color((int) c[0], (int) c[1], (int) c[2]);
	}

	/**
	 * A digest given as {@link IDigest}, as DER encoded DigestInfo bytes or as their Base64 text.
	 */
	public static IDigest getDigest(IArgs args, String path) throws IOException {
		Object value = getPath(args, path);
		// Null is returned as null, since this getter has no default.
		if (value == null || value instanceof IDigest) {
			return (IDigest) value;
		}
		if (value instanceof String) {
			// Text is decoded to bytes and then handled as DER.
			value = Base64.getMimeDecoder().decode((String) value);
		}
		if (value instanceof byte[]) {
			return DigestTools.decode((byte[]) value);
		}
		throw new IOException("not a digest: " + value); //$NON-NLS-1$
	}

	/**
	 * The item of the enumeration at the path (an item or its id); the enumeration's default if
	 * the path holds nothing or an unknown id.
	 */
	public static <E extends EnumItem> E getEnumItem(IArgs args, EnumMeta<E> meta, String path) {
		return getEnumItem(args, meta, path, meta.getDefault());
	}

	/**
	 * The item of the enumeration at the path (an item or its id); the default if the path holds
	 * nothing or an unknown id.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends EnumItem> E getEnumItem(IArgs args, EnumMeta<E> meta, String path, E defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof EnumItem) {
			return (E) value;
		}
		if (value == null) {
			return defaultValue;
		}
		// A value that is not an item is matched by its string form, e.g. the number 3 becomes id
		// "3".
		String id = String.valueOf(value);
		if (id.isEmpty()) {
			return defaultValue;
		}
		E item = meta.getItem(id);
		return item == null ? defaultValue : item;
	}

	/**
	 * The item of the enumeration at the path (an item or its id); the default (an item or its
	 * id) if the path holds nothing or an unknown id.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends EnumItem> E getEnumItem(IArgs args, EnumMeta<E> meta, String path, Object defaultValue) {
		E defaultItem;
		if (defaultValue == null || defaultValue instanceof EnumItem) {
			defaultItem = (E) defaultValue;
		} else {
			// An unknown default id results in a null default.
			defaultItem = meta.getItem(String.valueOf(defaultValue));
		}
		return getEnumItem(args, meta, path, defaultItem);
	}

	public static File getFile(IArgs args, String path, File defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof File) {
			return (File) value;
		}
		if (value instanceof ILocator) {
			try {
				return LocatorTools.getFile((ILocator) value);
			} catch (IOException e) {
				// LocatorTools failures surface unchecked, as IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
		// Any other non-null value whose string form is not empty becomes a file path.
		if (value != null && !String.valueOf(value).isEmpty()) {
			return new File(String.valueOf(value));
		}
		return defaultValue;
	}

	public static float getFloat(IArgs args, String path, float defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		if (value instanceof String && !((String) value).trim().isEmpty()) {
			return Float.parseFloat(((String) value).trim());
		}
		return defaultValue;
	}

	public static int getInt(IArgs args, String path, int defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String && !((String) value).trim().isEmpty()) {
			String s = ((String) value).trim();
			try {
				// decode runs first so hex and octal forms work. The fallback truncates toward
				// zero: "2.9" gives 2 and "1e3" gives 1000. Doubles out of range clamp to the int
				// limits. Text that is not numeric throws NumberFormatException.
				return Integer.decode(s);
			} catch (NumberFormatException e) {
				return (int) Double.parseDouble(s);
			}
		}
		return defaultValue;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getList(IArgs args, String path, List defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof List) {
			// The stored list itself is returned, so changes to it show up in the args.
			return (List) value;
		}
		if (value instanceof IArgs) {
			return toList((IArgs) value);
		}
		if (value instanceof Collection) {
			return new ArrayList((Collection) value);
		}
		if (value != null && value.getClass().isArray()) {
			List result = new ArrayList();
			for (int i = 0; i < Array.getLength(value); i++) {
				result.add(Array.get(value, i));
			}
			return result;
		}
		if (value instanceof String) {
			List result = new ArrayList();
			// Blank parts are dropped, so "a, ,b" gives [a, b]. An empty string gives an empty
			// list, not the default.
			for (String part : ((String) value).split(",")) { //$NON-NLS-1$
				if (!part.trim().isEmpty()) {
					result.add(part.trim());
				}
			}
			return result;
		}
		return defaultValue;
	}

	/**
	 * A locator from the value (a locator, file, or name created with the factory).
	 */
	public static ILocator getLocator(IArgs args, String path, ILocator defaultValue, ILocatorFactory factory) {
		Object value = getPath(args, path);
		try {
			return LocatorTools.createLocator(value, factory, defaultValue);
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid locator '" + value + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@SuppressWarnings("rawtypes")
	public static Map getMap(IArgs args, String path, Map defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof Map) {
			// A stored map is returned as is. Args are converted one level only.
			return (Map) value;
		}
		if (value instanceof IArgs) {
			return toMap((IArgs) value);
		}
		return defaultValue;
	}

	public static Object getObject(IArgs args, String path, Object defaultValue) {
		Object value = getPath(args, path);
		return value == null ? defaultValue : value;
	}

	/**
	 * @return the value at the path or null
	 */
	public static Object getPath(IArgs args, String path) {
		Object value = basicGetPath(args, path);
		// Undefined and defined-as-null both give null here; isDefined tells them apart.
		return value == UNDEFINED ? null : value;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Point2D getPoint(IArgs args, String path, Point2D defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof Point2D) {
			return (Point2D) value;
		}
		List list = null;
		if (value instanceof IArgs) {
			IArgs a = (IArgs) value;
			// Named x/y take precedence over positions. A missing coordinate is 0.
			if (a.isDefined("x") || a.isDefined("y")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new Point2D.Float(getFloat(a, "x", 0), getFloat(a, "y", 0)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			list = toList(a);
		} else if (value instanceof String) {
			list = new ArrayList();
			// "3 4", "3,4" and "3;4" are all accepted. A part that is not a number throws
			// NumberFormatException.
			for (String part : ((String) value).trim().split("[\\s,;]+")) { //$NON-NLS-1$
				list.add(part);
			}
		}
		if (list == null || list.size() < 2) {
			return defaultValue;
		}
		return new Point2D.Float(Float.parseFloat(String.valueOf(list.get(0))),
				Float.parseFloat(String.valueOf(list.get(1))));
	}

	/**
	 * A secret from the value; a string is hidden in a {@link Secret}.
	 */
	public static Secret getSecretHide(IArgs args, String path, Secret defaultValue) {
		Object value = getPath(args, path);
		if (value instanceof Secret) {
			return (Secret) value;
		}
		if (value instanceof char[]) {
			return Secret.hide((char[]) value);
		}
		// Any other value is hidden through its string form.
		if (value != null) {
			return Secret.hide(String.valueOf(value).toCharArray());
		}
		return defaultValue;
	}

	public static String getString(IArgs args, String path, String defaultValue) {
		Object value = getPath(args, path);
		if (value == null) {
			return defaultValue;
		}
		// Items are returned as their id, which is the form getEnumItem looks up.
		if (value instanceof EnumItem) {
			return ((EnumItem) value).getId();
		}
		return String.valueOf(value);
	}

	/**
	 * @return true if the path is defined (its value may be null)
	 */
	public static boolean isDefined(IArgs args, String path) {
		return basicGetPath(args, path) != UNDEFINED;
	}

	private static boolean isIndex(String s) {
		// The limit of nine digits keeps parseInt from overflowing, since 999999999 is below
		// Integer.MAX_VALUE.
		if (s.isEmpty() || s.length() > 9) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the dotted path "prefix.name" (just name when the prefix is empty)
	 */
	public static String prefix(String prefix, String name) {
		if (prefix == null || prefix.isEmpty()) {
			return name;
		}
		return prefix + "." + name; //$NON-NLS-1$
	}

	/**
	 * Copy all bindings of source to target (named ones replace those of the same name).
	 */
	public static void putAll(IArgs target, IArgs source) {
		if (source == null) {
			return;
		}
		for (Iterator<IArgs.IBinding> it = source.bindings(); it.hasNext();) {
			IArgs.IBinding b = it.next();
			// Unnamed bindings are always appended and never replace a binding at the same
			// position.
			if (b.getName() == null) {
				target.add(b.getValue());
			} else {
				target.put(b.getName(), b.getValue());
			}
		}
	}

	/**
	 * Copy all bindings of source to target, merging nested args instead of replacing them.
	 */
	public static void putAllDeep(IArgs target, IArgs source) {
		if (source == null) {
			return;
		}
		for (Iterator<IArgs.IBinding> it = source.bindings(); it.hasNext();) {
			IArgs.IBinding b = it.next();
			if (b.getName() == null) {
				target.add(b.getValue());
				continue;
			}
			// Nested args present on both sides are merged in place. Otherwise a nested source is
			// copied, so later changes to source do not reach target.
			Object existing = target.get(b.getName());
			if (existing instanceof IArgs && b.getValue() instanceof IArgs) {
				putAllDeep((IArgs) existing, (IArgs) b.getValue());
			} else {
				target.put(b.getName(), b.getValue() instanceof IArgs ? ((IArgs) b.getValue()).copy()
						: b.getValue());
			}
		}
	}

	/**
	 * Copy the named bindings of source that target does not define.
	 */
	public static void putAllIfAbsent(IArgs target, IArgs source) {
		if (source == null) {
			return;
		}
		for (Iterator<IArgs.IBinding> it = source.bindings(); it.hasNext();) {
			IArgs.IBinding b = it.next();
			// Unnamed bindings are never copied. A name defined with a null value counts as
			// present.
			if (b.getName() != null && !target.isDefined(b.getName())) {
				target.put(b.getName(), b.getValue());
			}
		}
	}

	/**
	 * Copy the named bindings of source that target does not define, descending into nested args
	 * defined in both.
	 */
	public static void putAllIfAbsentDeep(IArgs target, IArgs source) {
		if (source == null) {
			return;
		}
		for (Iterator<IArgs.IBinding> it = source.bindings(); it.hasNext();) {
			IArgs.IBinding b = it.next();
			if (b.getName() == null) {
				continue;
			}
			if (!target.isDefined(b.getName())) {
				target.put(b.getName(), b.getValue() instanceof IArgs ? ((IArgs) b.getValue()).copy()
						: b.getValue());
			} else {
				Object existing = target.get(b.getName());
				if (existing instanceof IArgs && b.getValue() instanceof IArgs) {
					putAllIfAbsentDeep((IArgs) existing, (IArgs) b.getValue());
				}
			}
		}
	}

	/**
	 * Set the value at the dotted path, creating the nested args on the way.
	 */
	public static void putPath(IArgs args, String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			args.put(path, value);
			return;
		}
		String head = path.substring(0, dot);
		// A value at head that is not args is replaced by new args. After "a=1", putting "a.b"
		// makes a hold {b}, and the 1 is lost.
		Object nested = args.get(head);
		if (!(nested instanceof IArgs)) {
			nested = Args.create();
			args.put(head, nested);
		}
		putPath((IArgs) nested, path.substring(dot + 1), value);
	}

	/**
	 * The args as JSON text (the inverse of {@link #toArgs(String)}).
	 */
	public static String toArgString(IArgs args) {
		try {
			// toJsonable turns values that are not JSON into strings and mixed args into maps, so
			// parsing the text back does not always restore the same args. If writing fails, the
			// plain string form is returned.
			return new ObjectMapper().writeValueAsString(toJsonable(args));
		} catch (IOException e) {
			return String.valueOf(args);
		}
	}

	/**
	 * Args from a map (nested maps and lists become nested args).
	 */
	public static IArgs toArgs(Map<?, ?> map) {
		Args result = Args.create();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			result.put(String.valueOf(e.getKey()), toArgsValue(e.getValue()));
		}
		return result;
	}

	/**
	 * Args from an object: args are returned, maps and collections converted, a string parsed
	 * with {@link #toArgs(String)}, anything else becomes a single unnamed binding.
	 */
	@SuppressWarnings("rawtypes")
	public static IArgs toArgs(Object value) {
		if (value == null) {
			return Args.create();
		}
		if (value instanceof IArgs) {
			return (IArgs) value;
		}
		if (value instanceof Map) {
			return toArgs((Map) value);
		}
		if (value instanceof String) {
			return toArgs((String) value);
		}
		// Collections and object arrays become unnamed bindings, converted recursively. A
		// primitive array stays as one binding.
		if (value instanceof Collection || value instanceof Object[]) {
			return (IArgs) toArgsValue(value);
		}
		return Args.createIndexed(value);
	}

	/**
	 * Args from text: JSON (an object or array), or "name=value" pairs separated by newlines, ';' or
	 * '&amp;'.
	 */
	public static IArgs toArgs(String text) {
		String s = text == null ? "" : text.trim(); //$NON-NLS-1$
		if (s.isEmpty()) {
			return Args.create();
		}
		// Only text starting with "{" or "[" is treated as JSON. Invalid JSON throws
		// IllegalArgumentException.
		if (s.startsWith("{") || s.startsWith("[")) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Object json = new ObjectMapper().readValue(s, Object.class);
				Object result = toArgsValue(json);
				return result instanceof IArgs ? (IArgs) result : Args.createIndexed(result);
			} catch (IOException e) {
				throw new IllegalArgumentException("invalid args text: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
		Args result = Args.create();
		// Blank parts are skipped. Only the first '=' splits, so "x=a=b" gives x = "a=b". Values
		// stay strings. A part without '=' becomes an unnamed value, e.g. "a.b=1;c" gives
		// {a:{b:1}, c}.
		for (String part : s.split("[\\r\\n;&]+")) { //$NON-NLS-1$
			if (part.trim().isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			if (eq < 0) {
				result.add(part.trim());
			} else {
				putPath(result, part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	private static Object toArgsValue(Object value) {
		if (value instanceof Map) {
			return toArgs((Map) value);
		}
		if (value instanceof Collection) {
			Args result = Args.create();
			for (Object o : (Collection) value) {
				result.add(toArgsValue(o));
			}
			return result;
		}
		if (value instanceof Object[]) {
			Args result = Args.create();
			for (Object o : (Object[]) value) {
				result.add(toArgsValue(o));
			}
			return result;
		}
		return value;
	}

	private static boolean toBoolean(Object value, boolean defaultValue) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// The test is on intValue, so 0.5 truncates to 0 and is false.
			return ((Number) value).intValue() != 0;
		}
		if (value == null) {
			return defaultValue;
		}
		String s = String.valueOf(value).trim().toLowerCase(java.util.Locale.ROOT);
		if (s.isEmpty()) {
			return defaultValue;
		}
		// Any other non-empty text is false, including "no" and "2".
		return s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Args converted to plain Java: args with only unnamed bindings become lists, others maps
	 * (unnamed bindings keyed by their position); nested args are converted too.
	 */
	public static Object toJavaDeep(Object value) {
		if (!(value instanceof IArgs)) {
			return value;
		}
		IArgs args = (IArgs) value;
		// Only non-empty args with no names become a list. Empty args become an empty map.
		if (args.size() > 0 && args.names().isEmpty()) {
			List<Object> list = new ArrayList<>();
			for (Object o : args.toArray()) {
				list.add(toJavaDeep(o));
			}
			return list;
		}
		Map<String, Object> map = new LinkedHashMap<>();
		int i = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext(); i++) {
			IArgs.IBinding b = it.next();
			// Positions count every binding, so {a=1, x} becomes {"a":1, "1":x}.
			map.put(b.getName() == null ? String.valueOf(i) : b.getName(), toJavaDeep(b.getValue()));
		}
		return map;
	}

	/**
	 * toJavaDeep converts only args. The recursion here also reaches args inside plain maps and
	 * lists. Items become their id, and other objects become their string form.
	 */
	private static Object toJsonable(Object value) {
		Object v = toJavaDeep(value);
		if (v instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				map.put(String.valueOf(e.getKey()), toJsonable(e.getValue()));
			}
			return map;
		}
		if (v instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) v) {
				list.add(toJsonable(o));
			}
			return list;
		}
		if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v;
		}
		if (v instanceof EnumItem) {
			return ((EnumItem) v).getId();
		}
		return String.valueOf(v);
	}

	/**
	 * The values of the bindings as a list.
	 */
	public static List<Object> toList(IArgs args) {
		List<Object> list = new ArrayList<>();
		if (args != null) {
			for (Object o : args.toArray()) {
				list.add(o);
			}
		}
		return list;
	}

	/**
	 * The named bindings as a map (one level; unnamed bindings keyed by position).
	 */
	@SuppressWarnings("rawtypes")
	public static Map toMap(IArgs args) {
		Map<String, Object> map = new LinkedHashMap<>();
		if (args == null) {
			return map;
		}
		int i = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext(); i++) {
			IArgs.IBinding b = it.next();
			map.put(b.getName() == null ? String.valueOf(i) : b.getName(), b.getValue());
		}
		return map;
	}

	/**
	 * A readable multi line listing of the args, each line starting with the indent.
	 */
	public static String toPrintString(IArgs args, String indent) {
		StringBuilder sb = new StringBuilder();
		appendPrintString(sb, args, indent == null ? "" : indent); //$NON-NLS-1$
		return sb.toString();
	}

	private static void appendPrintString(StringBuilder sb, IArgs args, String indent) {
		if (args == null) {
			return;
		}
		int i = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext(); i++) {
			IArgs.IBinding b = it.next();
			String name = b.getName() == null ? "[" + i + "]" : b.getName(); //$NON-NLS-1$ //$NON-NLS-2$
			Object value = b.getValue();
			sb.append(indent).append(name);
			if (value instanceof IArgs) {
				sb.append(":\n"); //$NON-NLS-1$
				appendPrintString(sb, (IArgs) value, indent + "  "); //$NON-NLS-1$
			} else {
				sb.append(" = "); //$NON-NLS-1$
				// Secrets are masked so that the listing never prints their content.
				if (value instanceof Secret) {
					sb.append("***"); //$NON-NLS-1$
				} else {
					sb.append(value);
				}
				sb.append('\n');
			}
		}
	}

	/**
	 * Walk the named bindings of the args depth first; paths are built from the prefix and the
	 * binding names ("prefix.name.sub").
	 */
	public static void visitNamedBindings(String prefix, IArgs args, IBindingProcessor processor) {
		if (args == null) {
			return;
		}
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding b = it.next();
			// Unnamed bindings are skipped together with any args nested under them.
			if (b.getName() == null) {
				continue;
			}
			if (b.getValue() instanceof IArgs) {
				String path = prefix(prefix, b.getName());
				// visitArgs is called before descending. visitBinding receives the parent's path,
				// not the binding's.
				processor.visitArgs(path, (IArgs) b.getValue());
				visitNamedBindings(path, (IArgs) b.getValue(), processor);
			} else {
				processor.visitBinding(prefix, args, b);
			}
		}
	}

	private ArgTools() {
	}
}
