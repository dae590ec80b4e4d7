package de.obvara.security.app.crypt.symmetric.common;

import java.util.List;

/**
 * An abstract registry for mapping names/oids to
 * {@link de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler}
 * .
 */
public interface ISymmetricCryptHandlerRegistry {

	/**
	 * In the default registry this is a copy in registration order, so changing it leaves the
	 * registry unchanged.
	 */
	public List<ISymmetricCryptHandler> getHandlers();

	/**
	 * Lookup a handler using the passed name/oid.
	 * 
	 * @param oidOrName
	 *            the name or oid to lookup
	 * @return The handler or <code>null</code>
	 */
	public ISymmetricCryptHandler lookupHandler(String oidOrName);

	/**
	 * Register the handler in the registry.
	 * <p>
	 * The handler can be referenced using its algorithmName and
	 * algorithmOID.
	 * 
	 * @param handler
	 *            The handler to register
	 */
	public void registerHandler(ISymmetricCryptHandler handler);

	/**
	 * Remove a handler from the registry.
	 * 
	 * @param handler
	 *            The handler to remove
	 */
	public void unregisterHandler(ISymmetricCryptHandler handler);

}
