package de.obvara.cryptoki.common;

import de.obvara.cryptoki.api.IIdBasedObject;
import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the Cryptoki entities the native caller knows by handle: each instance gets a handle
 * unique in the VM (never 0, CK_INVALID_HANDLE) and is found by it until it is released (a
 * closed session is; slots and objects stay valid, as PKCS#11 object handles must while the
 * library is in use). Each carries attributes of the implementation.
 */
public abstract class IdBasedObject implements IIdBasedObject, IAttributeSupport {

	/**
	 * Starting at 1 keeps 0 free, the value that get and toNative use for "no entity".
	 */
	private static final AtomicInteger NextId = new AtomicInteger(1);

	/**
	 * A plain HashMap, so every access synchronizes on the map itself. An entity stays reachable
	 * from here until release is called.
	 */
	private static final Map<Integer, IdBasedObject> Registry = new HashMap<>();

	/**
	 * The entity of handle <code>id</code> if it is a <code>clazz</code>, else null.
	 */
	public static <T> T get(Class<T> clazz, int id) {
		// 0 is never handed out, so no lookup is needed.
		if (id == 0) {
			return null;
		}
		Object object;
		synchronized (Registry) {
			object = Registry.get(id);
		}
		// isInstance is false for null, so an unknown handle and a handle of another kind both
		// give null.
		if (clazz.isInstance(object)) {
			return clazz.cast(object);
		}
		return null;
	}

	/**
	 * Write the handle of <code>object</code> (0 for null) to <code>p</code> as CK_ULONG.
	 */
	public static void toNative(long p, IIdBasedObject object) {
		// A null pointer writes nothing.
		if (p == 0) {
			return;
		}
		// The mask writes the int as unsigned 32 bits. An id that wrapped to -1 is written as
		// 0xffffffff, not sign-extended.
		NativeInterface.get().createHandle(p).setCLong(0, object == null ? 0 : object.getId() & 0xffffffffL);
	}

	/**
	 * Write the handles of <code>objects</code> to the CK_ULONG array at <code>p</code>.
	 */
	public static void toNative(long p, IIdBasedObject[] objects) {
		// Nothing is written for a null pointer or a null array. Null entries are written as 0.
		if (p == 0 || objects == null) {
			return;
		}
		INativeHandle handle = NativeInterface.get().createHandle(p);
		int size = NativeInterface.get().getCLongSize();
		for (int i = 0; i < objects.length; i++) {
			// The long cast keeps the offset from overflowing int. With an 8-byte CK_ULONG,
			// entries land at 0, 8, 16 and so on.
			handle.setCLong((long) i * size, objects[i] == null ? 0 : objects[i].getId() & 0xffffffffL);
		}
	}

	private final int id;

	private final Class<?> kind;

	private final AttributeMap attributes = new AttributeMap();

	protected IdBasedObject(Class<?> kind) {
		super();
		this.kind = kind;
		// The handle is registered inside this constructor, before any subclass constructor body
		// has run.
		this.id = NextId.getAndIncrement();
		synchronized (Registry) {
			Registry.put(id, this);
		}
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Forget the handle: it no longer finds this entity.
	 */
	protected void release() {
		synchronized (Registry) {
			// Calling this again does nothing.
			Registry.remove(id);
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return kind.getSimpleName() + "#" + id; //$NON-NLS-1$
	}

}
