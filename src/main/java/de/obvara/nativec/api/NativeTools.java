package de.obvara.nativec.api;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers to copy values between Java and native memory given by its address. An address
 * of 0 (a NULL pointer) reads as null and is not written to.
 */
public class NativeTools {

	/**
	 * The <code>length</code> bytes at <code>p</code>; null for a NULL pointer.
	 */
	public static byte[] fromNativeByteArray(long p, int length) {
		if (p == 0) {
			return null;
		}
		// A length of 0 or less gives an empty array, so null only ever means a NULL pointer.
		if (length <= 0) {
			return new byte[0];
		}
		return handle(p).getByteArray(0, length);
	}

	/**
	 * The C long at <code>p</code>, 0 for a NULL pointer.
	 */
	public static long fromNativeCLong(long p) {
		if (p == 0) {
			return 0;
		}
		return handle(p).getCLong(0);
	}

	/**
	 * A holder starting with the C long at <code>p</code> (0 for a NULL pointer).
	 */
	public static IValueHolder<Number> fromNativeCLongHolder(long p) {
		return new ObjectValueHolder<>(fromNativeCLong(p));
	}

	/**
	 * The text of the fixed size (blank padded) UTF-8 field of <code>length</code> bytes at
	 * <code>p</code>, without the padding; null for a NULL pointer.
	 */
	public static String fromNativeString(long p, int length) {
		byte[] bytes = fromNativeByteArray(p, length);
		if (bytes == null) {
			return null;
		}
		int end = bytes.length;
		// Trailing blanks and NULs are dropped: "ab  " of 4 bytes gives "ab"; an all blank field
		// gives "".
		while (end > 0 && (bytes[end - 1] == ' ' || bytes[end - 1] == 0)) {
			end--;
		}
		return new String(bytes, 0, end, StandardCharsets.UTF_8);
	}

	private static INativeHandle handle(long p) {
		return NativeInterface.get().createHandle(p);
	}

	/**
	 * Write <code>bytes</code> to <code>p</code>; nothing for a NULL pointer or null bytes.
	 */
	public static void toNativeByteArray(long p, byte[] bytes) {
		// An empty array writes nothing.
		if (p == 0 || bytes == null || bytes.length == 0) {
			return;
		}
		handle(p).setByteArray(0, bytes, 0, bytes.length);
	}

	/**
	 * Write the value of <code>holder</code> to <code>p</code> as a C long.
	 */
	public static void toNativeCLong(long p, IValueHolder<? extends Number> holder) {
		// A null holder or null value writes nothing.
		if (p == 0 || holder == null || holder.get() == null) {
			return;
		}
		handle(p).setCLong(0, holder.get().longValue());
	}

	/**
	 * Write <code>values</code> to <code>p</code> as an array of C longs.
	 */
	public static void toNativeCLong(long p, int[] values) {
		if (p == 0 || values == null) {
			return;
		}
		INativeHandle handle = handle(p);
		int size = NativeInterface.get().getCLongSize();
		// (long) i keeps the offset from overflowing int. Example: -1 is written as 4294967295;
		// element 2 lies at 16 with 8-byte longs.
		for (int i = 0; i < values.length; i++) {
			// CK_ULONG values: unsigned
			handle.setCLong((long) i * size, values[i] & 0xffffffffL);
		}
	}

	/**
	 * Write <code>value</code> to <code>p</code> as a C long.
	 */
	public static void toNativeCLong(long p, long value) {
		if (p == 0) {
			return;
		}
		handle(p).setCLong(0, value);
	}

	/**
	 * Write <code>value</code> as a UTF-8 field of <code>length</code> bytes to <code>p</code>,
	 * cut or padded with blanks.
	 */
	public static void toNativeString(long p, String value, int length) {
		if (p == 0) {
			return;
		}
		// The field is always length bytes: "ab" with 4 gives 'a', 'b', ' ', ' '; longer text is
		// cut after length bytes; null writes only blanks.
		byte[] field = new byte[length];
		java.util.Arrays.fill(field, (byte) ' ');
		if (value != null) {
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length));
		}
		handle(p).setByteArray(0, field, 0, length);
	}

	private NativeTools() {
	}

}
