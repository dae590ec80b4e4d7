/*
 * Builds a SecBufferDesc together with its own array of count SecBuffer slots in a single
 * allocation. Each _SecBuffer views its slot at i times the SecBuffer size, and the descriptor's
 * pointer field holds the array's address.
 */
package de.obvara.os.win.platformsdk.sspi.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeObject;

/**
 * The SSPI SecBufferDesc structure: version, count and array of {@link _SecBuffer}s.
 */
public class _SecBufferDesc extends NativeObject {

	public static final int SECBUFFER_VERSION = 0;

	private static final int[] LAYOUT = layout(4, 4, pointer());

	private final _SecBuffer[] buffers;

	private final INativeHandle array;

	/**
	 * A descriptor of <code>count</code> fresh (empty) buffers.
	 */
	public _SecBufferDesc(int count) {
		super(LAYOUT[3]);
		buffers = new _SecBuffer[count];
		getNativeHandle().setInt(LAYOUT[0], SECBUFFER_VERSION);
		getNativeHandle().setInt(LAYOUT[1], count);
		if (count > 0) {
			// With 8 byte pointers, layout(4, 4, 8) gives a size of 16, so 3 buffers take 48 bytes
			// at offsets 0, 16 and 32.
			array = NativeInterface.get().allocate(count * _SecBuffer.LAYOUT[3]);
			for (int i = 0; i < count; i++) {
				buffers[i] = new _SecBuffer(array.offset((long) i * _SecBuffer.LAYOUT[3]));
			}
			getNativeHandle().setPointer(LAYOUT[2], array);
		} else {
			array = null;
		}
	}

	public _SecBuffer getBuffer(int index) {
		return buffers[index];
	}

	public int getBufferCount() {
		return buffers.length;
	}

}
