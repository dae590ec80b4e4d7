package de.obvara.tools.ipc;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The objects this process lends to other processes by handle. Exporting the same object
 * again answers the same handle; {@link #resolve(IPCHandle)} turns a handle back into its
 * object while it is exported.
 */
public class IPCScope {

	private static final IPCScope instance = new IPCScope();

	/**
	 * Maps handle id to object. Every method keeps it in step with handles.
	 */
	private final Map<String, Object> objects = new HashMap<>();

	/**
	 * Keyed by identity, so equal but distinct objects get distinct handles and the objects' own
	 * equals and hashCode play no part.
	 */
	private final Map<Object, IPCHandle> handles = new IdentityHashMap<>();

	public static IPCScope get() {
		return instance;
	}

	public synchronized void clear() {
		objects.clear();
		handles.clear();
	}

	/**
	 * The handle for the object, exporting it when not done yet.
	 */
	public synchronized IPCHandle exportObject(Object object) {
		if (object == null) {
			return null;
		}
		IPCHandle handle = handles.get(object);
		if (handle == null) {
			// A random UUID keeps ids apart across exports. The type is the runtime class name.
			handle = new IPCHandle(UUID.randomUUID().toString(), object.getClass().getName());
			handles.put(object, handle);
			objects.put(handle.getId(), object);
		}
		return handle;
	}

	/**
	 * The exported object of the handle, null when it is not (any more) exported.
	 */
	public synchronized Object resolve(IPCHandle handle) {
		return handle == null ? null : objects.get(handle.getId());
	}

	/**
	 * Resolves a value: an exported handle gives its object, anything else (also an unknown
	 * handle) is answered as it is.
	 */
	public synchronized Object resolveValue(Object value) {
		if (value instanceof IPCHandle) {
			Object object = objects.get(((IPCHandle) value).getId());
			// Unlike resolve, which answers null, an unknown handle passes through unchanged.
			return object == null ? value : object;
		}
		return value;
	}

	public synchronized void unexportObject(Object object) {
		// Removal is by identity. An object that was never exported changes nothing.
		IPCHandle handle = handles.remove(object);
		if (handle != null) {
			objects.remove(handle.getId());
		}
	}
}
