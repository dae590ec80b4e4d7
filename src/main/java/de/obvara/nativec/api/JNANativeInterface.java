/*
 * Implements the native API over JNA by wrapping JNA pointers, functions and libraries in the API
 * types and converting values whenever they cross to native code. Outgoing values pass through
 * toJNA and declared types through toJNAType, so a CLong becomes a NativeLong and handle, native
 * object and callback types become Pointer. Results and callback arguments come back through
 * fromJNA, which rebuilds CLong, handles and native objects from the declared API type. Native
 * objects are rebuilt by the public static META field of their class. JNACallback and JNAFunction
 * share these static helpers, so the mappings must stay in step.
 */
package de.obvara.nativec.api;

import com.sun.jna.AltCallingConvention;
import com.sun.jna.CallbackProxy;
import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import de.obvara.nativec.type.INativeObject;
import de.obvara.nativec.type.NativeMeta;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * {@link NativeInterface} over JNA.
 */
class JNANativeInterface extends NativeInterface {

	/**
	 * A native function pointer calling an {@link ICallback} (C calling convention).
	 */
	static class JNACallback implements CallbackProxy, INativeCallback {

		/**
		 * The wrapped Java function; its declared API types are read again on each call to convert
		 * the arguments.
		 */
		private final ICallback callback;

		/**
		 * The callback's parameter types mapped once to JNA types, e.g. a CLong parameter becomes
		 * NativeLong and an INativeHandle parameter becomes Pointer.
		 */
		private final Class<?>[] parameterTypes;

		JNACallback(ICallback callback) {
			this.callback = callback;
			Class<?>[] types = callback.getParameterTypes();
			parameterTypes = new Class<?>[types.length];
			for (int i = 0; i < types.length; i++) {
				parameterTypes[i] = toJNAType(types[i]);
			}
		}

		@Override
		public Object callback(Object[] args) {
			Class<?>[] types = callback.getParameterTypes();
			Object[] arguments = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				arguments[i] = fromJNA(types[i], args[i]);
			}
			return toJNA(callback.invoke(arguments));
		}

		@Override
		public ICallback getCallback() {
			return callback;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return parameterTypes;
		}

		@Override
		public Class<?> getReturnType() {
			// Mapped on each call, so a null or Void return type is reported as void.class.
			return toJNAType(callback.getReturnType());
		}
	}

	/**
	 * A native function pointer calling an {@link ICallback} (stdcall).
	 */
	static class JNAStdcallCallback extends JNACallback implements AltCallingConvention {

		/**
		 * Adds only the AltCallingConvention marker, by which JNA gives this callback the stdcall
		 * convention; all conversions are inherited.
		 */
		JNAStdcallCallback(ICallback callback) {
			super(callback);
		}
	}

	static class JNAFunction implements INativeFunction {

		private final Function function;

		JNAFunction(Function function) {
			this.function = function;
		}

		@Override
		public String getName() {
			return function.getName();
		}

		@Override
		public Object invoke(Class<?> returnType, Object[] arguments) {
			// A null argument array is passed as no arguments; each element goes through toJNA, so
			// a CLong is passed as a NativeLong and a native object as its pointer.
			Object[] args = new Object[arguments == null ? 0 : arguments.length];
			for (int i = 0; i < args.length; i++) {
				args[i] = toJNA(arguments[i]);
			}
			// JNA is given the JNA return type, e.g. NativeLong for a CLong return, and fromJNA
			// turns the raw result back into the requested API type.
			Object result = function.invoke(toJNAType(returnType), args);
			return fromJNA(returnType, result);
		}

		@Override
		public String toString() {
			return function.toString();
		}
	}

	static class JNAHandle implements INativeHandle {

		private final Pointer pointer;

		JNAHandle(Pointer pointer) {
			this.pointer = pointer;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal by address alone, so offset(0) of a handle equals that handle, and so does any
			// other INativeHandle with the same address.
			return obj instanceof INativeHandle && ((INativeHandle) obj).getAddress() == getAddress();
		}

		@Override
		public long getAddress() {
			return Pointer.nativeValue(pointer);
		}

		@Override
		public byte getByte(long offset) {
			return pointer.getByte(offset);
		}

		@Override
		public byte[] getByteArray(long offset, int length) {
			return pointer.getByteArray(offset, length);
		}

		@Override
		public long getCLong(long offset) {
			// Reads a NativeLong, so the width follows the platform's C long of 4 or 8 bytes.
			return pointer.getNativeLong(offset).longValue();
		}

		@Override
		public int getInt(long offset) {
			return pointer.getInt(offset);
		}

		@Override
		public long getLong(long offset) {
			return pointer.getLong(offset);
		}

		@Override
		public INativeHandle getPointer(long offset) {
			Pointer p = pointer.getPointer(offset);
			// A NULL stored pointer comes back as null rather than as a handle.
			return p == null ? null : new JNAHandle(p);
		}

		@Override
		public short getShort(long offset) {
			return pointer.getShort(offset);
		}

		@Override
		public String getString(long offset) {
			return pointer.getString(offset);
		}

		@Override
		public int hashCode() {
			// Hashes the address, matching equals.
			return Long.hashCode(getAddress());
		}

		@Override
		public boolean isNull() {
			return getAddress() == 0;
		}

		@Override
		public INativeHandle offset(long offset) {
			// The new handle shares this memory from offset bytes further, e.g. offset 8 on 0x1000
			// gives 0x1008.
			return new JNAHandle(pointer.share(offset));
		}

		@Override
		public void setByte(long offset, byte value) {
			pointer.setByte(offset, value);
		}

		@Override
		public void setByteArray(long offset, byte[] bytes, int start, int length) {
			pointer.write(offset, bytes, start, length);
		}

		@Override
		public void setCLong(long offset, long value) {
			pointer.setNativeLong(offset, new NativeLong(value));
		}

		@Override
		public void setInt(long offset, int value) {
			pointer.setInt(offset, value);
		}

		@Override
		public void setLong(long offset, long value) {
			pointer.setLong(offset, value);
		}

		@Override
		public void setPointer(long offset, INativeHandle value) {
			// null, or a foreign handle at address 0, stores a NULL pointer.
			pointer.setPointer(offset, toPointer(value));
		}

		@Override
		public void setShort(long offset, short value) {
			pointer.setShort(offset, value);
		}

		@Override
		public String toString() {
			return "0x" + Long.toHexString(getAddress()); //$NON-NLS-1$
		}
	}

	static class JNALibrary implements INativeLibrary {

		private final NativeLibrary library;

		JNALibrary(NativeLibrary library) {
			this.library = library;
		}

		@Override
		public INativeFunction getFunction(String name) {
			// Looked up with the C convention.
			return new JNAFunction(library.getFunction(name, Function.C_CONVENTION));
		}

		@Override
		public INativeFunction getFunction(String name, Object callingConvention) {
			// Any value other than CallingConventionStdcall, null included, selects the C
			// convention.
			int convention = INativeFunction.CallingConventionStdcall.equals(callingConvention) ? Function.ALT_CONVENTION
					: Function.C_CONVENTION;
			return new JNAFunction(library.getFunction(name, convention));
		}

		@Override
		public INativeHandle getGlobal(String name) {
			// The variable's address, not its value.
			return new JNAHandle(library.getGlobalVariableAddress(name));
		}

		@Override
		public String getName() {
			return library.getName();
		}

		@Override
		public String toString() {
			return library.toString();
		}
	}

	/**
	 * A JNA value (as returned or passed to a callback) as the Java API type <code>type</code>.
	 */
	static Object fromJNA(Class<?> type, Object value) {
		// A null or void type gives null and drops the value.
		if (type == null || type == void.class || type == Void.class) {
			return null;
		}
		if (CLong.class.isAssignableFrom(type)) {
			// A null value reads as 0.
			long v = value == null ? 0 : ((NativeLong) value).longValue();
			if (type == CLong.class) {
				return new CLong(v);
			}
			// A CLong subclass is built through its long constructor, even a private one; without
			// a usable one a plain CLong is returned instead of the subclass.
			try {
				java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor(long.class);
				constructor.setAccessible(true);
				return constructor.newInstance(v);
			} catch (ReflectiveOperationException e) {
				return new CLong(v);
			}
		}
		if (INativeHandle.class.isAssignableFrom(type)) {
			return value == null ? null : new JNAHandle((Pointer) value);
		}
		if (INativeObject.class.isAssignableFrom(type)) {
			if (value == null) {
				return null;
			}
			// Built by the type's META over the returned pointer.
			return getMeta(type).createNative(new JNAHandle((Pointer) value));
		}
		// Wrappers, strings and other values are returned as JNA produced them.
		return value;
	}

	static NativeMeta<?> getMeta(Class<?> type) {
		try {
			// getField finds public fields only, inherited ones included.
			Field field = type.getField("META"); //$NON-NLS-1$
			if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof NativeMeta) {
				return (NativeMeta<?>) field.get(null);
			}
		} catch (ReflectiveOperationException e) {
			// fall through
		}
		// Reached for a missing, inaccessible, non-static or non-NativeMeta META.
		throw new IllegalArgumentException("native type without META: " + type.getName()); //$NON-NLS-1$
	}

	/**
	 * A Java API value as JNA passes it to native code.
	 */
	static Object toJNA(Object value) {
		if (value instanceof CLong) {
			return new NativeLong(((CLong) value).longValue());
		}
		// Checked before INativeHandle, so a value implementing both goes as its getNativeHandle
		// pointer.
		if (value instanceof INativeObject) {
			return toPointer(((INativeObject) value).getNativeHandle());
		}
		if (value instanceof INativeHandle) {
			return toPointer((INativeHandle) value);
		}
		// Others, null included, go unchanged for JNA to marshal.
		return value;
	}

	/**
	 * The JNA type for a Java API type.
	 */
	static Class<?> toJNAType(Class<?> type) {
		if (type == null || type == Void.class) {
			return void.class;
		}
		if (CLong.class.isAssignableFrom(type)) {
			return NativeLong.class;
		}
		// Each of these three kinds travels as a raw pointer.
		if (INativeObject.class.isAssignableFrom(type) || INativeHandle.class.isAssignableFrom(type)
				|| INativeCallback.class.isAssignableFrom(type)) {
			return Pointer.class;
		}
		return type;
	}

	static Pointer toPointer(INativeHandle handle) {
		if (handle == null) {
			return null;
		}
		// A JNA handle gives back its own Pointer object; any other handle is rebuilt from its
		// address, with 0 as null.
		if (handle instanceof JNAHandle) {
			return ((JNAHandle) handle).pointer;
		}
		return handle.getAddress() == 0 ? null : new Pointer(handle.getAddress());
	}

	@Override
	public INativeHandle allocate(int size) {
		// At least one byte is allocated, so a size of 0 or below still gives a block; clear sets
		// it to 0 as allocate promises.
		Memory memory = new Memory(Math.max(1, size));
		memory.clear();
		return new JNAHandle(memory);
	}

	@Override
	public INativeCallback createCallback(ICallback callback) {
		// Only stdcall selects the AltCallingConvention subclass; any other value gives the C
		// convention.
		if (INativeFunction.CallingConventionStdcall.equals(callback.getCallingConvention())) {
			return new JNAStdcallCallback(callback);
		}
		return new JNACallback(callback);
	}

	@Override
	public INativeHandle createHandle(long address) {
		// Address 0 wraps Pointer.NULL, so the handle reports address 0 and isNull true.
		return new JNAHandle(address == 0 ? Pointer.NULL : new Pointer(address));
	}

	@Override
	public INativeLibrary createLibrary(String name) {
		return new JNALibrary(NativeLibrary.getInstance(name));
	}

	@Override
	public int getCLongSize() {
		// The platform's C long size, e.g. 4 on 64-bit Windows and 8 on 64-bit Linux.
		return Native.LONG_SIZE;
	}

	@Override
	public int getPointerSize() {
		return Native.POINTER_SIZE;
	}

	@Override
	public int getWideCharSize() {
		return Native.WCHAR_SIZE;
	}

}
