package de.obvara.security.pkcs11;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenException;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one iaik Module with the name it was loaded under, a session counter, a cache of slot
 * wrappers and free-form attributes.
 */
public class PKCS11Module implements IAttributeSupport {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The name this module got created. This could be a short name like "cryptoki"
	 * (assuming the library file is on the shared library search path of your
	 * system) or the full path to an existing module (i.e.
	 * /usr/lib/libcryptoki.so) or a relative path (i.e.
	 * ./lib/libcryptoki.so).
	 */
	private final String moduleName;

	private iaik.pkcs.pkcs11.Module module;

	private int sessionCount = 0;

	private java.util.List<PKCS11Slot> slots = new ArrayList<>();

	private final Object accessLock = new Object();

	private final AttributeMap attributes = new AttributeMap();

	private String libraryParameters; // handed to C_Initialize as pReserved (the wrapper's getInstance takes no parameters)

	/**
	 * Create an PKCS#11 module with the given name.
	 * 
	 * @param name
	 *          The name of the module. That can be a short name, an absolute path
	 *          or a relative path.
	 * @return The loaded module.
	 * 
	 * @throws IOException
	 */
	public static PKCS11Module create(String name) throws IOException {
		// The name is mapped before loading, so getModuleName() returns the mapped form, not the
		// caller's argument.
		name = mapModuleName(name);
		iaik.pkcs.pkcs11.Module vModule = iaik.pkcs.pkcs11.Module.getInstance(name);
		return new PKCS11Module(name, vModule);
	}

	/**
	 * Create an PKCS#11 module with the given name and vendor-specific
	 * parameters.
	 * 
	 * @param name
	 *          The name of the module. That can be a short name, an absolute path
	 *          or a relative path.
	 * @param libraryParameters
	 *          Vendor-specific parameters passed on creation of the module.
	 * @return The loaded module.
	 * @throws IOException
	 */
	public static PKCS11Module create(String name, String libraryParameters)
			throws IOException {
		name = mapModuleName(name);
		PKCS11Module module = new PKCS11Module(name, iaik.pkcs.pkcs11.Module.getInstance(name));
		module.libraryParameters = libraryParameters;
		return module;
	}

	/**
	 * Map a short module name to the corresponding library name.
	 * 
	 * @param name
	 *          The name to map.
	 * @return The mapped name.
	 */
	public static String mapModuleName(String name) {
		// Paths with a directory part are returned as given, e.g. "./lib/x.so" (two name elements)
		// or an absolute path.
		Path path = Paths.get(name);
		if (path.isAbsolute() || path.getNameCount() > 1) {
			return name;
		}
		int idx = name.lastIndexOf('.');
		// For "cryptoki" this gives "libcryptoki.so" on Linux and "cryptoki.dll" on Windows.
		String libName = System.mapLibraryName(name);
		if (idx == -1) {
			// no extension, so it seems the provded name is not a specific
			// library name, but a short name for all name variants.
			return libName;
		}
		// A name with a dot is kept only when its suffix matches the platform's library suffix;
		// "foo.dll" on Linux becomes the mapped form of the whole string "foo.dll".
		int dotIndex = libName.lastIndexOf('.');
		String libNameExt = libName.substring(dotIndex);
		String nameExt = name.substring(idx);
		if (libNameExt.equals(nameExt)) {
			return name;
		} else {
			return libName;
		}
	}

	public PKCS11Module(String name, iaik.pkcs.pkcs11.Module module) {
		super();
		this.moduleName = name;
		this.module = module;
	}

	/**
	 * Guarded by both this object's monitor and the access lock, while releaseSession uses only
	 * the monitor; changes to the count are serialized by the monitor alone.
	 */
	public synchronized void acquireSession() {
		Log.log(Level.DEBUG, "acquireSession - Waiting for access lock...");
		synchronized (getAccessLock()) {
			Log.log(Level.DEBUG, "acquireSession - Got access lock. Increasing session count from "
					+ sessionCount + " to " + (sessionCount + 1) + ".");
			sessionCount++;
			Log.log(Level.DEBUG, "acquireSession - Giving up access lock.");
		}
	}

	public void finalise() throws PKCS11Exception {
		try {
			// Passes null as the reserved argument of the module finalize call; no slot or session
			// wrapper is updated here.
			getModule().finalize(null);
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public Object getAccessLock() {
		return accessLock;
	}

	@Override
	public Object getAttribute(Object attributeKey) {
		return attributes.getAttribute(attributeKey);
	}

	public iaik.pkcs.pkcs11.Module getModule() {
		return module;
	}

	public String getModuleName() {
		return moduleName;
	}

	public int getSessionCount() {
		return sessionCount;
	}

	public PKCS11Slot getSlot(int slotID) throws PKCS11Exception {
		Slot[] slotList;
		try {
			// False lists every slot, including those without a token present.
			slotList = getModule().getSlotList(false);
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		for (Slot slot : slotList) {
			if (slotID == slot.getSlotID()) {
				return new PKCS11Slot(slot, this);
			}
		}
		// Thrown with error code 3 when no slot has the requested ID; a new PKCS11Slot is built on
		// each call rather than taken from the cache.
		throw new PKCS11Exception(3L, PKCS11Tools.getMessage(3L));
	}

	public int getSlotCount() throws TokenException {
		// Throws the raw TokenException, unlike the other slot methods which convert it to
		// PKCS11Exception.
		return getModule().getSlotList(false).length;
	}

	public List<PKCS11Slot> getSlotList() throws PKCS11Exception {
		Slot[] vSlots;
		try {
			vSlots = getModule().getSlotList(false);
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
		List<PKCS11Slot> newSlots = new ArrayList<>(vSlots.length);
		for (int i = 0; i < vSlots.length; i++) {
			Slot slot = vSlots[i];
			// Reuses the previously returned wrapper for an equal Slot so callers keep identity
			// across calls; orElse builds a new wrapper even when a match is found, and discards
			// it.
			PKCS11Slot pSlot = slots.stream()
					.filter(s -> slot.equals(s.getSlot())).findAny()
					.orElse(new PKCS11Slot(slot, this));
			newSlots.add(pSlot);
		}
		// Slots no longer reported by the module drop out of the cache here.
		this.slots = newSlots;
		return this.slots;
	}

	public void initialize() throws PKCS11Exception {
		DefaultInitializeArgs args = new DefaultInitializeArgs();
		// Asks the module not to use OS locking primitives.
		args.setOsLockingOk(false);
		args.setReserved(libraryParameters);
		try {
			getModule().initialize(args);
		} catch (TokenException e) {
			throw PKCS11Tools.createException(e);
		}
	}

	public synchronized void releaseSession() {
		Log.log(Level.DEBUG, "releaseSession - Decreasing session count from "
				+ sessionCount + " to " + (sessionCount - 1) + ".");
		// Not clamped, so an unmatched release makes the count negative.
		sessionCount--;
	}

	@Override
	public Object removeAttribute(Object attributeKey) {
		return attributes.removeAttribute(attributeKey);
	}

	@Override
	public Object setAttribute(Object attributeKey, Object attributeValue) {
		return attributes.setAttribute(attributeKey, attributeValue);
	}

	public void setModule(iaik.pkcs.pkcs11.Module module) {
		this.module = module;
	}

}
