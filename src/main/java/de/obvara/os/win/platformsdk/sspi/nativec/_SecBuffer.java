package de.obvara.os.win.platformsdk.sspi.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeMeta;
import de.obvara.nativec.type.NativeObject;

/**
 * The SSPI SecBuffer structure: size, type (SECBUFFER_*) and address of a buffer.
 */
public class _SecBuffer extends NativeObject {

	/**
	 * Indices 0 to 2 are the offsets of cbBuffer, BufferType and pvBuffer, and the last entry is
	 * the structure size. _SecBufferDesc lays out its array with that size.
	 */
	static final int[] LAYOUT = layout(4, 4, pointer());

	/**
	 * Structures read back from native memory use the same size as the layout.
	 */
	public static final NativeMeta<_SecBuffer> META = new NativeMeta<>(_SecBuffer.class, LAYOUT[3], _SecBuffer::new);

	/** The memory set by {@link #setBuffer(byte[])}, kept while the structure is used. */
	private INativeHandle memory;

	public _SecBuffer(INativeHandle handle) {
		super(handle);
	}

	/**
	 * The cbBuffer bytes at pvBuffer (as the native side left them); null if there is none.
	 */
	public byte[] getBuffer() {
		// pvBuffer is read fresh on each call, so the value seen is whatever the native side last
		// wrote.
		INativeHandle buffer = getNativeHandle().getPointer(LAYOUT[2]);
		if (buffer == null) {
			return null;
		}
		// The length comes from cbBuffer, not from the array given to setBuffer. If the native
		// side lowers cbBuffer, fewer bytes come back.
		return buffer.getByteArray(0, getBufferSize());
	}

	public int getBufferSize() {
		return getNativeHandle().getInt(LAYOUT[0]);
	}

	public int getBufferType() {
		return getNativeHandle().getInt(LAYOUT[1]);
	}

	/**
	 * Point the structure to a native copy of <code>bytes</code>.
	 */
	public void setBuffer(byte[] bytes) {
		// Keeping the copy in a field keeps it referenced as long as this structure. A second call
		// replaces that reference. bytes must not be null.
		memory = NativeInterface.get().allocate(bytes.length);
		// The bytes are copied before size and pointer are set, so pvBuffer never points at
		// unfilled memory.
		memory.setByteArray(0, bytes, 0, bytes.length);
		getNativeHandle().setInt(LAYOUT[0], bytes.length);
		getNativeHandle().setPointer(LAYOUT[2], memory);
	}

	public void setBufferType(int type) {
		getNativeHandle().setInt(LAYOUT[1], type);
	}

}
