/*
 * Registry interface where callers add and remove card product factories and read those currently
 * registered as an array.
 */
package de.obvara.security.smartcard.model;

/**
 * The registry of card product factories.
 */
public interface ICardProductOutlet {

	public ICardProductFactory[] getCardProductFactories();

	public void registerCardProductFactory(ICardProductFactory factory);

	public void unregisterCardProductFactory(ICardProductFactory factory);
}
