/*
 * Binds three glib symbols through the native interface layer: the program-name getter, the
 * idle-source scheduler and the threads-initialized global. The library is opened once per class
 * load, and each instance looks up its own handles in its constructor.
 */
package de.obvara.os.linux_gtk.nativec;

import de.obvara.nativec.api.INativeCallback;
import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.INativeLibrary;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeString;
import de.obvara.nativec.type.NativeVoid;

public class _GLIBNI {
	private static final INativeLibrary LIB;

	static {
		LIB = NativeInterface.get().createLibrary("glib-2.0");
	}

	private INativeFunction g_get_prgname;

	private INativeFunction g_idle_add;

	private INativeHandle g_threads_got_initialized;

	public _GLIBNI() {
		g_get_prgname = LIB.getFunction("g_get_prgname");
		g_idle_add = LIB.getFunction("g_idle_add");
		g_threads_got_initialized = LIB.getGlobal("g_threads_got_initialized");
	}
	
	public NativeString g_get_prgname()  {
		return (NativeString) g_get_prgname.invoke(NativeString.class,
				new Object[] {});
	} 
	
	/**
	 * Returns the glib source id; the callback later runs on whichever thread iterates glib's
	 * default main context.
	 */
	public int g_idle_add(INativeCallback callback, NativeVoid nv) {
		return (Integer) g_idle_add.invoke(Integer.TYPE, new Object[] {
				callback, nv});
	}
	
	public int g_thread_supported() {
		// Reads the global as an int at offset 0; non-zero means glib threads were initialized.
		return g_threads_got_initialized.getInt(0);
	}

}
