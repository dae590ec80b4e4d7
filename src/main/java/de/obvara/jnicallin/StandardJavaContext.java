package de.obvara.jnicallin;

/**
 * A {@link IApplicationContext} that can be used within a standalone JRE.
 * 
 */
public class StandardJavaContext extends CommonJavaContext {

	public StandardJavaContext() {
		super();
	}

	/**
	 * Always builds a new loader; the system class loader is not used here.
	 */
	@Override
	protected ApplicationContextClassLoader createClassLoader() {
		return ApplicationContextClassLoader.newInstance(getClassLoader());
	}

	@Override
	protected IApplicationContext loadMainDefault() {
		return new StandardApplicationContext();
	}

}
