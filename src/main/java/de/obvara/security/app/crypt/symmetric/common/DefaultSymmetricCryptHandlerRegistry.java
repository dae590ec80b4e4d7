/*
 * Builds a lookup of symmetric cipher handlers, all bound to one software device, and resolves
 * them by algorithm OID or by name. The constructor creates the list and both maps, then `init`
 * offers each built-in handler to `secureRegisterHandler`. That method registers only handlers
 * that report themselves supported. Registration and removal keep the list and the two maps in
 * step.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.symmetric.impl.AES128CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256WrapCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.RC240CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.ThreeDESCryptHandler;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of the
 * {@link de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandlerRegistry}
 * for symmetric encryption algorithms.
 */
public class DefaultSymmetricCryptHandlerRegistry implements
		ISymmetricCryptHandlerRegistry {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Holds handlers in registration order; a handler registered twice appears twice here.
	 */
	private List<ISymmetricCryptHandler> handlers;

	/**
	 * Keyed by `getAlgorithmOID()`; a later handler with the same OID replaces the earlier entry.
	 */
	private Map<String, ISymmetricCryptHandler> oidToHandler;

	private Map<String, ISymmetricCryptHandler> nameToHandler;

	public DefaultSymmetricCryptHandlerRegistry()
			throws ObjectCreationException {
		super();
		// The collections must exist before `init` runs, because `init` registers into them.
		this.handlers = new ArrayList<ISymmetricCryptHandler>();
		this.oidToHandler = new HashMap<String, ISymmetricCryptHandler>();
		this.nameToHandler = new HashMap<String, ISymmetricCryptHandler>();
		//
		init();
	}

	@Override
	public List<ISymmetricCryptHandler> getHandlers() {
		// Returns a copy, so callers can change the result without touching the registry's own
		// list.
		return new ArrayList<ISymmetricCryptHandler>(handlers);
	}

	/**
	 * Uses the first device returned by the software provider's device listing. Which of the
	 * handlers below end up registered depends on what the runtime supports.
	 */
	protected void init() throws ObjectCreationException {
		// all handlers are bound to the first software device
		IDevice device = (IDevice) DeviceTools.toDeviceProvider(
				SoftwareDeviceProvider.class).listDevices(null).next();
		//
		secureRegisterHandler(new AES128ECBCryptHandler(device));
		secureRegisterHandler(new AES128CBCCryptHandler(device));
		secureRegisterHandler(new AES128OFBCryptHandler(device));
		secureRegisterHandler(new AES128CFBCryptHandler(device));
		//
		secureRegisterHandler(new AES192ECBCryptHandler(device));
		secureRegisterHandler(new AES192CBCCryptHandler(device));
		secureRegisterHandler(new AES192OFBCryptHandler(device));
		secureRegisterHandler(new AES192CFBCryptHandler(device));
		//
		secureRegisterHandler(new AES256ECBCryptHandler(device));
		secureRegisterHandler(new AES256CBCCryptHandler(device));
		secureRegisterHandler(new AES256OFBCryptHandler(device));
		secureRegisterHandler(new AES256CFBCryptHandler(device));
		secureRegisterHandler(new AES256WrapCryptHandler(device));
		//
		secureRegisterHandler(new ThreeDESCryptHandler(device));
		//
		secureRegisterHandler(new RC240CBCCryptHandler(device));
	}

	@Override
	public ISymmetricCryptHandler lookupHandler(String algorithmName) {
		// Tries the argument as an OID first, then as a name, and returns null when neither map
		// has it.
		ISymmetricCryptHandler handler = oidToHandler.get(algorithmName);
		if (handler == null) {
			handler = nameToHandler.get(algorithmName);
		}
		return handler;
	}

	@Override
	public void registerHandler(ISymmetricCryptHandler handler) {
		// Adds with no duplicate check; the map entries are overwritten while the list gains
		// another element.
		handlers.add(handler);
		oidToHandler.put(handler.getAlgorithmOID(), handler);
		nameToHandler.put(handler.getAlgorithmName(), handler);
	}

	public void secureRegisterHandler(ISymmetricCryptHandler handler) {
		// An unsupported handler is logged at INFO and left out, so later lookups for its OID or
		// name return null.
		if (handler.isSupported()) {
			registerHandler(handler);
		} else {
			Log.log(Level.INFO, "Crypt algorithm '" + handler.getLabel()
					+ "' not supported. Please install "
					+ "Java(TM) Cryptography Extension (JCE)"
					+ " Unlimited Strength Jurisdiction Policy Files.");
		}
	}

	@Override
	public void unregisterHandler(ISymmetricCryptHandler handler) {
		// Removes the list element equal to the handler. It also drops the map entries under its
		// OID and name, even if those keys now map to another handler.
		handlers.remove(handler);
		oidToHandler.remove(handler.getAlgorithmOID());
		nameToHandler.remove(handler.getAlgorithmName());
	}

}
