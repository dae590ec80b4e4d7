package de.obvara.cryptoki.type;

import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.nativec.api.INativeHandle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A Cryptoki attribute (CK_ATTRIBUTE): its type (CKA_*) and its value as the bytes native code
 * sees (CK_ULONG in native size and order, CK_BBOOL as one byte, strings UTF-8, big integers
 * unsigned big endian). Read from a native template it also remembers the caller's value buffer
 * and its length, so results can be written back with {@link #toNative(long, Attribute[])}.
 */
public class Attribute {

	/** CK_UNAVAILABLE_INFORMATION as ulValueLen. */
	public static final long UNAVAILABLE = -1;

	public static final int CKR_ATTRIBUTE_SENSITIVE = 0x11;

	public static final int CKR_ATTRIBUTE_TYPE_INVALID = 0x12;

	public static final int CKR_BUFFER_TOO_SMALL = 0x150;

	/**
	 * CK_ATTRIBUTE is type, pValue and ulValueLen. The last entry is the structure size, which is
	 * used as the array stride.
	 */
	private static int[] layout() {
		return CK.layout(CK.ul(), CK.ptr(), CK.ul());
	}

	/**
	 * The <code>count</code> attributes of the CK_ATTRIBUTE array at <code>p</code>, with their
	 * values where the template gives a buffer; none for a NULL pointer.
	 */
	public static Attribute[] fromNative(long p, int count) {
		if (p == 0 || count <= 0) {
			return new Attribute[0];
		}
		int[] layout = layout();
		INativeHandle handle = CK.handle(p);
		Attribute[] result = new Attribute[count];
		for (int i = 0; i < count; i++) {
			// The index is widened to long before multiplying, so large offsets do not overflow
			// int.
			INativeHandle item = handle.offset((long) i * layout[3]);
			Attribute attribute = new Attribute((int) item.getCLong(layout[0]));
			INativeHandle value = item.getPointer(layout[1]);
			attribute.nativeValue = value == null ? 0 : value.getAddress();
			attribute.nativeLength = item.getCLong(layout[2]);
			// A negative ulValueLen, such as CK_UNAVAILABLE_INFORMATION, means no value is read.
			if (attribute.nativeValue != 0 && attribute.nativeLength >= 0) {
				attribute.value = value.getByteArray(0, (int) attribute.nativeLength);
			}
			result[i] = attribute;
		}
		return result;
	}

	/**
	 * Write values and lengths of <code>attributes</code> back to the CK_ATTRIBUTE array at
	 * <code>p</code> they were read from: a value goes into the caller's buffer if there is one
	 * and it is large enough; ulValueLen gets the value's length or CK_UNAVAILABLE_INFORMATION.
	 */
	public static void toNative(long p, Attribute[] attributes) {
		if (p == 0 || attributes == null) {
			return;
		}
		int[] layout = layout();
		INativeHandle handle = CK.handle(p);
		for (int i = 0; i < attributes.length; i++) {
			Attribute attribute = attributes[i];
			INativeHandle item = handle.offset((long) i * layout[3]);
			long length = attribute.nativeLength;
			// The value is copied only into a caller buffer that is large enough. Otherwise only
			// the length is reported.
			if (attribute.value != null && attribute.nativeValue != 0 && attribute.value.length <= length) {
				item.getPointer(layout[1]).setByteArray(0, attribute.value, 0, attribute.value.length);
			}
			// An UNAVAILABLE length is kept. Without a value, the caller's length is written back
			// unchanged.
			if (length != UNAVAILABLE && attribute.value != null) {
				length = attribute.value.length;
			}
			item.setCLong(layout[2], length);
		}
	}

	private final int type;

	private byte[] value;

	/** The address of the caller's value buffer, 0 if none. */
	private long nativeValue;

	/** The caller's buffer length, or the length to report. */
	private long nativeLength;

	public Attribute(int type) {
		super();
		this.type = type;
	}

	public Attribute(int type, byte[] value) {
		this(type);
		setValue(value);
	}

	/**
	 * An attribute of CK_ULONG <code>value</code>.
	 */
	public Attribute(int type, long value) {
		this(type);
		this.value = CK.encodeULong(value);
	}

	/**
	 * Answer the template attribute <code>this</code> with the value of <code>source</code> (null
	 * if the object has no such attribute), as C_GetAttributeValue does.
	 *
	 * @return CKR_OK, CKR_ATTRIBUTE_TYPE_INVALID or CKR_BUFFER_TOO_SMALL.
	 */
	public int fill(Attribute source) {
		if (source == null || source.value == null) {
			value = null;
			nativeLength = UNAVAILABLE;
			return CKR_ATTRIBUTE_TYPE_INVALID;
		}
		// Without a caller buffer, only the length is answered. For example, an 8-byte buffer and
		// a 20-byte source give CKR_BUFFER_TOO_SMALL and UNAVAILABLE.
		if (nativeValue != 0 && nativeLength < source.value.length) {
			value = null;
			nativeLength = UNAVAILABLE;
			return CKR_BUFFER_TOO_SMALL;
		}
		// The value is cloned, so later changes to the source do not alter the answer.
		value = source.value.clone();
		nativeLength = value.length;
		return ICryptoki.CKR_OK;
	}

	public int getType() {
		return type;
	}

	public BigInteger getValueBigInteger() {
		return value == null ? null : new BigInteger(1, value);
	}

	/**
	 * False if there is no value.
	 */
	public boolean getValueBoolean() {
		// Only the first byte counts; any nonzero byte is true.
		return value != null && value.length > 0 && value[0] != 0;
	}

	public byte[] getValueByteArray() {
		return value == null ? null : value.clone();
	}

	/**
	 * The value as CK_ULONG (0 if there is none).
	 */
	public int getValueInt() {
		// The cast to int drops the high 32 bits of an 8-byte CK_ULONG.
		return value == null ? 0 : (int) CK.decodeULong(value);
	}

	/**
	 * The value as an array of CK_ULONGs (CK_MECHANISM_TYPE_PTR).
	 */
	public int[] getValueIntArray() {
		if (value == null) {
			return null;
		}
		int size = CK.ul();
		// Bytes beyond the last whole CK_ULONG are ignored. For example, 20 bytes with 8-byte
		// CK_ULONGs give 2 entries.
		int[] result = new int[value.length / size];
		for (int i = 0; i < result.length; i++) {
			result[i] = (int) CK.decodeULong(Arrays.copyOfRange(value, i * size, (i + 1) * size));
		}
		return result;
	}

	/**
	 * The value as text, UTF-8 or else ISO-8859-1.
	 */
	public String getValueString(boolean utf8) {
		if (value == null) {
			return null;
		}
		return new String(value, utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
	}

	public boolean hasValue() {
		return value != null;
	}

	/**
	 * True if <code>other</code> has the same type and value.
	 */
	public boolean matches(Attribute other) {
		return other != null && other.type == type && Arrays.equals(other.value, value);
	}

	public void setValue(BigInteger value) {
		if (value == null) {
			this.value = null;
			return;
		}
		byte[] bytes = value.toByteArray();
		// toByteArray prepends a zero when the top bit is set. For example, 255 gives {0x00,
		// 0xff}, stored as {0xff}. Zero stays as a single 0x00.
		if (bytes.length > 1 && bytes[0] == 0) {
			bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
		}
		this.value = bytes;
	}

	public void setValue(boolean value) {
		this.value = new byte[] { (byte) (value ? 1 : 0) };
	}

	public void setValue(byte[] value) {
		this.value = value == null ? null : value.clone();
	}

	/**
	 * A CK_ULONG value.
	 */
	public void setValue(int value) {
		this.value = CK.encodeULong(value);
	}

	/**
	 * An array of CK_ULONGs.
	 */
	public void setValue(int[] values) {
		if (values == null) {
			this.value = null;
			return;
		}
		int size = CK.ul();
		byte[] bytes = new byte[values.length * size];
		for (int i = 0; i < values.length; i++) {
			System.arraycopy(CK.encodeULong(values[i]), 0, bytes, i * size, size);
		}
		this.value = bytes;
	}

	public void setValue(String value, boolean utf8) {
		this.value = value == null ? null : value.getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CKA 0x").append(Integer.toHexString(type)).append('='); //$NON-NLS-1$
		if (value == null) {
			// "unavailable" marks a value that fill refused; "-" marks a value that was never set.
			sb.append(nativeLength == UNAVAILABLE ? "unavailable" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			for (byte b : value) {
				sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

}
