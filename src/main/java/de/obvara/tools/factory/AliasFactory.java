/*
 * Exposes another factory under its own id: creation, result type and the factory getter pass
 * straight through to the wrapped factory, and only the id belongs to the alias.
 */
package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Registers a factory under another (e.g. legacy) id.
 * 
 * @param <T>
 *            the type of the objects created
 */
public class AliasFactory<T> implements IFactory<T>, IFactorySupport {

	/**
	 * Not final because setFactory can replace the target, and every later call uses the current
	 * one.
	 */
	private IFactory<T> factory;

	private final String id;

	public AliasFactory(IFactory<T> factory, String id) {
		this.factory = factory;
		this.id = id;
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		return factory.createInstance(args);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public IFactory getFactory() {
		return factory;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Class<T> getResultType() {
		return factory.getResultType();
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setFactory(IFactory factory) {
		this.factory = factory;
	}

	@Override
	public String toString() {
		// Shows both ids, for example "AliasFactory old -> new".
		return "AliasFactory " + id + " -> " + factory.getId(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
