package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

/**
 * Common base of native objects: holds the handle of the memory viewed, either given or freshly
 * allocated.
 */
public abstract class NativeObject implements INativeObject {

	/**
	 * Offsets of the fields of a C struct of the given field sizes, aligned as the platform's C
	 * compiler does (each field on a multiple of its size, at most 8); the last entry is the
	 * padded size of the struct. A size of -n stands for a byte array of n bytes.
	 */
	public static int[] layout(int... fieldSizes) {
		int[] offsets = new int[fieldSizes.length + 1];
		int offset = 0;
		int maxAlign = 1;
		// Field sizes must not be 0, or align is 0. Example: sizes 1, 4, 8 give offsets 0, 4, 8
		// and size 16; -3, 2 give 0, 4 and size 6. No fields give {0}.
		for (int i = 0; i < fieldSizes.length; i++) {
			int size = Math.abs(fieldSizes[i]);
			// Byte arrays align on 1; others on their size, capped at 8.
			int align = fieldSizes[i] < 0 ? 1 : Math.min(8, size);
			offset = (offset + align - 1) / align * align;
			offsets[i] = offset;
			offset += size;
			maxAlign = Math.max(maxAlign, align);
		}
		offsets[fieldSizes.length] = (offset + maxAlign - 1) / maxAlign * maxAlign;
		return offsets;
	}

	/** The size of a C long. */
	protected static int clong() {
		return NativeInterface.get().getCLongSize();
	}

	/** The size of a pointer. */
	protected static int pointer() {
		return NativeInterface.get().getPointerSize();
	}

	private final INativeHandle handle;

	protected NativeObject(INativeHandle handle) {
		super();
		this.handle = handle;
	}

	protected NativeObject(int size) {
		this(NativeInterface.get().allocate(size));
	}

	@Override
	public INativeHandle getNativeHandle() {
		return handle;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + handle; //$NON-NLS-1$
	}

}
