/*
 * Default Java context. It uses the SystemClassLoader instance as its class loader when one
 * exists; otherwise it logs a warning and builds a new ApplicationContextClassLoader over its own
 * defining loader. When no main context is supplied in another way, it falls back to a
 * StandardJavaContext.
 */
package de.obvara.jnicallin;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The JavaContext that is created by default.
 * 
 */
public class InitialContext extends CommonJavaContext {

	private final static ILogger Log = PACKAGE.Log;

	public InitialContext() {
		super();
	}

	@Override
	protected ApplicationContextClassLoader createClassLoader() {
		// get() is non-null only after a SystemClassLoader has been constructed, which happens
		// when the JVM option named in the warning selects it.
		if (SystemClassLoader.get() == null) {
			Log.log(
					Level.WARN,
					getLogPrefix()
							+ " SystemClassLoader not available. Use '-Djava.system.class.loader=de.obvara.jnicallin.SystemClassLoader'");
			return ApplicationContextClassLoader.newInstance(getClassLoader());
		} else {
			return SystemClassLoader.get();
		}
	}

	@Override
	public ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}

	@Override
	protected IApplicationContext loadMainDefault() {
		return new StandardJavaContext();
	}

}
