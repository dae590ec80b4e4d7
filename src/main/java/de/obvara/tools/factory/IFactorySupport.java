package de.obvara.tools.factory;

/**
 * An object that knows the factory it was created by.
 */
@SuppressWarnings("rawtypes")
public interface IFactorySupport {

	public IFactory getFactory();

	/**
	 * CommonInstantiatingFactory calls this only when getFactory returns null.
	 */
	public void setFactory(IFactory factory);

}
