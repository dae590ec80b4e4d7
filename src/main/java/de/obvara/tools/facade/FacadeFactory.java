package de.obvara.tools.facade;

/**
 * Creates {@link IFacade}s for objects. The global factory ({@link #get()}) is a
 * {@link DelegatingFacadeFactory} that the script environments add their factories to.
 */
public abstract class FacadeFactory {

	/**
	 * Created when the class loads; it is the one global factory of the process.
	 */
	private static final FacadeFactory ACTIVE = new DelegatingFacadeFactory();

	public static FacadeFactory get() {
		return ACTIVE;
	}

	/**
	 * @return the facade of the object or null if this factory has none
	 */
	public abstract IFacade createFacade(Object object);

}
