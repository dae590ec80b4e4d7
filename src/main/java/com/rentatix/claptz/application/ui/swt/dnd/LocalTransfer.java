package com.rentatix.claptz.application.ui.swt.dnd;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfers Java objects by reference inside this application: the dragged object is registered,
 * only a key crosses the native drag and drop, the drop side looks the object up by it.
 */
public class LocalTransfer extends ByteArrayTransfer {

	private static final LocalTransfer INSTANCE = new LocalTransfer();

	/**
	 * The process id in the type name keeps another running instance from taking this type, since
	 * its keys mean nothing outside this process's map.
	 */
	private static final String TYPE_NAME = "claptz-local-transfer-" + ProcessHandle.current().pid(); //$NON-NLS-1$

	/**
	 * Registered once when the class loads, so the native id is fixed for the process.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	static public LocalTransfer getInstance() {
		return INSTANCE;
	}

	private int nextKey = 0;

	private final Map<String, Object> objects = new HashMap<>();

	protected LocalTransfer() {
		super();
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	/**
	 * Matches by identity, not equals, so two equal but distinct objects get separate keys.
	 */
	protected synchronized String keyOf(Object object) {
		for (Map.Entry<String, Object> entry : objects.entrySet()) {
			if (entry.getValue() == object) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// The key of an object already registered is reused, so dragging the same object again
		// adds no second entry.
		String key = keyOf(object);
		if (key == null) {
			key = registerObject(object);
		}
		super.javaToNative(key.getBytes(StandardCharsets.UTF_8), transferData);
	}

	/**
	 * The registered object the transfer data names, or null.
	 */
	public Object lookupObject(TransferData transferData) {
		return nativeToJava(transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		Object bytes = super.nativeToJava(transferData);
		if (!(bytes instanceof byte[])) {
			return null;
		}
		synchronized (this) {
			// Keys are decoded as UTF-8, the charset javaToNative encodes them with; an unknown
			// key yields null.
			return objects.get(new String((byte[]) bytes, StandardCharsets.UTF_8));
		}
	}

	/**
	 * Register <code>object</code> for a drag.
	 *
	 * @return its key
	 */
	public synchronized String registerObject(Object object) {
		String key = keyOf(object);
		if (key == null) {
			// Keys count up, e.g. the first three registrations get "0", "1" and "2"; a removed
			// key is not handed out again.
			key = Integer.toString(nextKey++);
			objects.put(key, object);
		}
		return key;
	}

	/**
	 * Forget <code>object</code> after its drag ended.
	 */
	public synchronized void removeObject(Object object) {
		String key = keyOf(object);
		if (key != null) {
			objects.remove(key);
		}
	}

	@Override
	protected boolean validate(Object object) {
		// Null cannot be registered, so it is refused before javaToNative runs.
		return object != null;
	}

}
