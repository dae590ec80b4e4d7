package de.obvara.tools.converter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered converters; {@link #convert(Object, Class)} picks the one for the value's type
 * and the requested type, with built-in conversions for simple cases.
 */
public class ConverterRegistry {

	private static final ConverterRegistry INSTANCE = new ConverterRegistry();

	/** The shared registry. */
	public static ConverterRegistry get() {
		return INSTANCE;
	}

	/**
	 * Copy-on-write, so lookups iterate a snapshot while others register.
	 */
	private final List<IConverter<?, ?>> converters = new CopyOnWriteArrayList<>();

	protected ConverterRegistry() {
	}

	/**
	 * Converts <code>value</code> to <code>target</code>: null stays null, an instance of the
	 * target is returned as is, else the registered converter with the most specific source type
	 * is used (for String also one to {@link Canonical}), else a built-in conversion.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T convert(Object value, Class<T> target) throws ConversionException {
		if (value == null) {
			return null;
		}
		// Covers supertypes too: an Integer asked for as Number is returned unchanged.
		if (target.isInstance(value)) {
			return (T) value;
		}
		IConverter converter = lookup(value.getClass(), target);
		// The Canonical fallback applies only when no converter targets String itself.
		if (converter == null && target == String.class) {
			converter = lookup(value.getClass(), Canonical.class);
		}
		if (converter != null) {
			return (T) converter.convert(value);
		}
		return (T) convertBuiltIn(value, target);
	}

	private Object convertBuiltIn(Object value, Class<?> target) throws ConversionException {
		if (target == String.class) {
			// Enums give name(), not toString(), so the result parses back with valueOf.
			if (value instanceof Enum) {
				return ((Enum<?>) value).name();
			}
			if (value instanceof Number || value instanceof Boolean || value instanceof Character
					|| value instanceof CharSequence || value instanceof java.net.URI || value instanceof java.io.File) {
				return value.toString();
			}
		}
		// Only text is parsed, after trimming: " 42 " becomes 42 for Integer.
		String s = value instanceof CharSequence ? value.toString().trim() : null;
		try {
			if (s != null) {
				if (target == Integer.class || target == int.class) {
					return Integer.valueOf(s);
				}
				if (target == Long.class || target == long.class) {
					return Long.valueOf(s);
				}
				if (target == Double.class || target == double.class) {
					return Double.valueOf(s);
				}
				if (target == Float.class || target == float.class) {
					return Float.valueOf(s);
				}
				if (target == Boolean.class || target == boolean.class) {
					// Boolean.valueOf never fails: any text but "true" (in any case) gives false.
					return Boolean.valueOf(s);
				}
			}
			if (value instanceof Number) {
				Number n = (Number) value;
				if (target == Integer.class || target == int.class) {
					// Numbers narrow like Java casts: 3.9 to int gives 3.
					return n.intValue();
				}
				if (target == Long.class || target == long.class) {
					return n.longValue();
				}
				if (target == Double.class || target == double.class) {
					return n.doubleValue();
				}
				if (target == Float.class || target == float.class) {
					return n.floatValue();
				}
			}
		} catch (NumberFormatException e) {
			// The message shows the untrimmed value.
			throw new ConversionException("can not convert '" + value + "' to " + target.getName(), e);
		}
		if (target == List.class || target == Collection.class) {
			if (value instanceof Collection) {
				// Always a new list, so the caller may change it without touching the source.
				return new ArrayList<Object>((Collection<?>) value);
			}
			if (value.getClass().isArray()) {
				List<Object> list = new ArrayList<>();
				// Array.get boxes primitives, so an int[] becomes a list of Integer.
				for (int i = 0; i < Array.getLength(value); i++) {
					list.add(Array.get(value, i));
				}
				return list;
			}
			// Any other value becomes a one-element list.
			return new ArrayList<Object>(Arrays.asList(value));
		}
		throw new ConversionException("no conversion from " + value.getClass().getName() + " to " + target.getName());
	}

	/** The converter for values of <code>sourceType</code> to <code>targetType</code>, null if none. */
	public IConverter<?, ?> lookup(Class<?> sourceType, Class<?> targetType) {
		IConverter<?, ?> best = null;
		for (IConverter<?, ?> converter : converters) {
			// Target types must match exactly; a converter to Number doesn't serve Integer.
			if (converter.getTargetType() != targetType) {
				continue;
			}
			Class<?> s = converter.getSourceType();
			if (s == null || !s.isAssignableFrom(sourceType)) {
				continue;
			}
			// Keeps the narrower source type: for an Integer, a converter from Integer beats one
			// from Number; of unrelated types the first found stays.
			if (best == null || best.getSourceType().isAssignableFrom(s)) {
				best = converter;
			}
		}
		return best;
	}

	/** Registers <code>converter</code>, replacing one for the same source and target type. */
	public void registerConverter(IConverter<?, ?> converter) {
		for (IConverter<?, ?> c : converters) {
			// Both types are compared by identity; removing inside the loop works because the
			// iteration runs over a snapshot.
			if (c.getSourceType() == converter.getSourceType() && c.getTargetType() == converter.getTargetType()) {
				converters.remove(c);
			}
		}
		converters.add(converter);
	}

	/** Removes <code>converter</code>. */
	public void unregisterConverter(IConverter<?, ?> converter) {
		converters.remove(converter);
	}
}
