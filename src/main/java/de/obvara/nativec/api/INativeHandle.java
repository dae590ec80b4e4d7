package de.obvara.nativec.api;

/**
 * A pointer into native memory. Offsets are in bytes. "CLong" accessors read and write a C long,
 * "Pointer" accessors a pointer, each of the platform's size.
 */
public interface INativeHandle {

	/**
	 * The raw address; 0 for a NULL pointer.
	 */
	public long getAddress();

	public byte getByte(long offset);

	public byte[] getByteArray(long offset, int length);

	public long getCLong(long offset);

	public int getInt(long offset);

	public long getLong(long offset);

	/**
	 * The pointer stored at <code>offset</code>, null for a NULL pointer.
	 */
	public INativeHandle getPointer(long offset);

	public short getShort(long offset);

	/**
	 * The NUL terminated string at <code>offset</code> (platform encoding).
	 */
	public String getString(long offset);

	public boolean isNull();

	/**
	 * The handle <code>offset</code> bytes further.
	 */
	public INativeHandle offset(long offset);

	public void setByte(long offset, byte value);

	/**
	 * Copies length bytes of bytes, from index start, to offset.
	 */
	public void setByteArray(long offset, byte[] bytes, int start, int length);

	public void setCLong(long offset, long value);

	public void setInt(long offset, int value);

	public void setLong(long offset, long value);

	/**
	 * A null value stores a NULL pointer.
	 */
	public void setPointer(long offset, INativeHandle value);

	public void setShort(long offset, short value);

}
