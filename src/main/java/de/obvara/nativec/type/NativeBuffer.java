/*
 * Wraps a fixed number of native bytes, either allocated fresh or given as a handle, and checks
 * each byte range against that count before reading or writing it through the handle.
 */
package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A native byte buffer of a fixed size.
 */
public class NativeBuffer extends NativeObject {

	private final int byteCount;

	public NativeBuffer(int byteCount) {
		super(byteCount);
		this.byteCount = byteCount;
	}

	public NativeBuffer(INativeHandle handle, int byteCount) {
		super(handle);
		this.byteCount = byteCount;
	}

	public int getByteCount() {
		return byteCount;
	}

	public byte[] getByteArray(int offset, int length) {
		check(offset, length);
		return getNativeHandle().getByteArray(offset, length);
	}

	private void check(int offset, int length) {
		// Rejects negative offsets or lengths and ranges past the end; for example, in a 16 byte
		// buffer, offset 10 with length 8 ends at 18 and throws.
		if (offset < 0 || length < 0 || offset + length > byteCount) {
			throw new IndexOutOfBoundsException("buffer of " + byteCount + " bytes: " + offset + "+" + length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Copy <code>length</code> bytes of <code>bytes</code> from <code>start</code> to
	 * <code>offset</code>.
	 */
	public void setByteArray(int offset, byte[] bytes, int start, int length) {
		check(offset, length);
		getNativeHandle().setByteArray(offset, bytes, start, length);
	}

}
