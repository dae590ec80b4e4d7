package de.obvara.tools.number;

/**
 * A {@link NumberWrapper} of one number.
 */
public class NumberInstance extends NumberWrapper {

	private final long value;

	public NumberInstance(long value) {
		this.value = value;
		addRange(value, value);
	}

	/** The number written in <code>value</code> (decimal). */
	public NumberInstance(String value) {
		// Surrounding whitespace is allowed; any other text throws NumberFormatException.
		this(Long.parseLong(value.trim()));
	}

	public int intValue() {
		// Values outside the int range keep only their low 32 bits.
		return (int) value;
	}

	public long longValue() {
		return value;
	}
}
