package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Layout helpers for the Cryptoki structures: CK_ULONG is a C long, structures are packed to 1
 * byte on Windows (as pkcs11.h asks) and naturally aligned elsewhere.
 */
final class CK {

	/**
	 * Decided once, at class load, from os.name.
	 */
	static final boolean PACKED = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The bytes of a CK_ULONG <code>value</code> as native memory holds them. */
	static byte[] encodeULong(long value) {
		int size = ul();
		ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
		if (size == 8) {
			buffer.putLong(value);
		} else {
			// A 4-byte CK_ULONG keeps only the low 32 bits of value.
			buffer.putInt((int) value);
		}
		// Truncates the 8-byte buffer to the CK_ULONG size; with putInt the value fills the first
		// 4 bytes.
		return Arrays.copyOf(buffer.array(), size);
	}

	/** The CK_ULONG in <code>bytes</code> (native order), as int. */
	static long decodeULong(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
		// The width comes from the array length. 4 to 7 bytes are read as a signed int, so a set
		// top bit gives a negative long. 1 to 3 bytes use only the first byte.
		if (bytes.length >= 8) {
			return buffer.getLong();
		} else if (bytes.length >= 4) {
			return buffer.getInt();
		} else if (bytes.length >= 1) {
			return bytes[0] & 0xff;
		}
		return 0;
	}

	static String getString(INativeHandle handle, int offset, int length) {
		byte[] bytes = handle.getByteArray(offset, length);
		int end = bytes.length;
		// Trailing blanks and NULs are trimmed. For example, "abc  " gives "abc".
		while (end > 0 && (bytes[end - 1] == ' ' || bytes[end - 1] == 0)) {
			end--;
		}
		return new String(bytes, 0, end, StandardCharsets.UTF_8);
	}

	static INativeHandle handle(long p) {
		return NativeInterface.get().createHandle(p);
	}

	/** Field offsets (and the size as last entry); a negative size is a byte array. */
	static int[] layout(int... sizes) {
		if (!PACKED) {
			return NativeObject.layout(sizes);
		}
		// Packed offsets are running sums of the field sizes. For example, sizes (4, 8, 4) give
		// {0, 4, 12, 16}.
		int[] offsets = new int[sizes.length + 1];
		int offset = 0;
		for (int i = 0; i < sizes.length; i++) {
			offsets[i] = offset;
			offset += Math.abs(sizes[i]);
		}
		offsets[sizes.length] = offset;
		return offsets;
	}

	static int ptr() {
		return NativeInterface.get().getPointerSize();
	}

	/** Write <code>value</code> blank padded (UTF-8) into the field of <code>length</code> bytes. */
	static void putString(INativeHandle handle, int offset, String value, int length) {
		byte[] field = new byte[length];
		Arrays.fill(field, (byte) ' ');
		if (value != null) {
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			// Longer text is cut at length bytes, which can split a multi-byte UTF-8 character.
			System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
		}
		handle.setByteArray(offset, field, 0, length);
	}

	static void putVersion(INativeHandle handle, int offset, Version version) {
		Version.toNative(handle.getAddress() + offset, version);
	}

	static int ul() {
		return NativeInterface.get().getCLongSize();
	}

	private CK() {
	}

}
