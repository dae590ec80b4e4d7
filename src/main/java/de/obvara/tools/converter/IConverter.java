package de.obvara.tools.converter;

/**
 * Converts values of a source type into a target type; registered with the
 * {@link ConverterRegistry} under both types.
 */
public interface IConverter<S, T> {

	/** The value standing for <code>source</code>. */
	T convert(S source) throws ConversionException;

	/** The type of the values converted. */
	Class<?> getSourceType();

	/**
	 * The type asked for; may be a marker such as {@link Canonical} for a special form of the
	 * result type.
	 */
	Class<?> getTargetType();
}
