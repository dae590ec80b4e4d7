package de.obvara.nativec.api;

/**
 * A value of the C type "long" (4 or 8 bytes, as the platform has it), passed to and returned
 * from native functions by value.
 */
public class CLong extends Number {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a Java long whatever the platform's C long size is.
	 */
	private final long value;

	public CLong(long value) {
		super();
		this.value = value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only to another CLong with the same value. For example new CLong(1) does not equal
		// Long.valueOf(1).
		return obj instanceof CLong && ((CLong) obj).value == value;
	}

	@Override
	public float floatValue() {
		// Precision may be lost for magnitudes above 2^24.
		return value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public int intValue() {
		// Keeps the low 32 bits. For example 4294967297L gives 1.
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
