package de.obvara.security.crl.common;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IRemoteAccessorRegistry;
import de.obvara.security.crl.remote.RemoteAccessorHTTP;
import de.obvara.security.crl.remote.RemoteAccessorLDAP;

import java.util.HashMap;
import java.util.Map;

/**
 * The default registry maintains a list of {@link IRemoteAccessor} instances
 * and returns them on request.
 * 
 * 
 */
public class DefaultRemoteAccessorRegistry implements IRemoteAccessorRegistry {
	private Map accessors;

	/**
	 * Create a new {@link DefaultRemoteAccessorRegistry}.
	 */
	public DefaultRemoteAccessorRegistry() {
		super();
		init();
	}

	/**
	 * Initialize some known {@link IRemoteAccessor} instances.
	 */
	protected void init() {
		// Keys are the access info type strings; registering an existing type replaces its
		// accessor.
		accessors = new HashMap();
		registerAccessor("HTTP", new RemoteAccessorHTTP());
		registerAccessor("LDAP", new RemoteAccessorLDAP());
	}

	public IRemoteAccessor lookupAccessor(IRemoteAccessInfo accessInfo) {
		// An unknown type yields null.
		return (IRemoteAccessor) accessors.get(accessInfo.getType());
	}

	public void registerAccessor(String type, IRemoteAccessor accessor) {
		accessors.put(type, accessor);
	}

}
