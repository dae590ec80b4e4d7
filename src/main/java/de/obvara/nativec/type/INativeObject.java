package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A Java view on a piece of native memory; passed to native functions as its pointer.
 */
public interface INativeObject {

	/**
	 * The memory viewed; toJNA passes its pointer to native functions.
	 */
	public INativeHandle getNativeHandle();

}
