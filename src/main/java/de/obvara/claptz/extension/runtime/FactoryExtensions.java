package de.obvara.claptz.extension.runtime;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.Extension;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.w3c.dom.Element;

/**
 * Factories declared as extensions: each <code>&lt;factory class="..."/&gt;</code> in an
 * extension to {@value #XP_FACTORIES} is registered in the {@link Outlet} under its id, so parts
 * find it by id or by result type. The factory is the class's singleton (its static
 * <code>get()</code>) when it has one, else a new instance; a configurable one is configured by
 * its element first (id, args, declarations, ...).
 */
public class FactoryExtensions {

	private static final ILogger Log = LogTools.getLogger("de.obvara.claptz.extension.runtime"); //$NON-NLS-1$

	public static final String XE_FACTORY = "factory"; //$NON-NLS-1$

	public static final String XP_FACTORIES = "de.obvara.claptz.factories"; //$NON-NLS-1$

	/**
	 * Shared by all calls, so a registry remembers which factory extensions it already gave this
	 * handler.
	 */
	private static final IExtensionPointHandler INSTALLER = new IExtensionPointHandler() {
		@Override
		public void install(IExtension extension) throws InstrumentRegistryException {
			InstrumentRegistryException failure = null;
			for (Element child : ((Extension) extension).getContributions()) {
				if (!XE_FACTORY.equals(child.getTagName())) {
					Log.log(Level.WARN, "unknown element <{}> in {}", child.getTagName(), extension); //$NON-NLS-1$
					continue;
				}
				String className = child.getAttribute("class"); //$NON-NLS-1$
				try {
					// Configured before registration so the Outlet sees the id and settings from
					// the element.
					IFactory factory = createFactory(className, extension.getProvider().getClassLoader());
					if (factory instanceof IElementConfigurable) {
						((IElementConfigurable) factory).configure(new ElementElementAdapter(child));
					}
					Outlet.get().registerFactory(factory);
				} catch (Exception | LinkageError e) {
					// Missing classes, construction and configuration errors skip only this
					// factory; the first is thrown after the rest were tried.
					Log.log(Level.WARN, "factory '{}' of {} not registered: {}", className, extension, e.toString()); //$NON-NLS-1$
					if (failure == null) {
						failure = new InstrumentRegistryException("factory '" + className + "' of " + extension //$NON-NLS-1$ //$NON-NLS-2$
								+ " not registered", e); //$NON-NLS-1$
					}
				}
			}
			if (failure != null) {
				throw failure;
			}
		}
	};

	static protected IFactory createFactory(String className, ClassLoader classLoader) throws Exception {
		// Initializing the class runs its static initializers through the instrument's class
		// loader.
		Class<?> clazz = Class.forName(className, true, classLoader);
		try {
			Method get = clazz.getMethod("get"); //$NON-NLS-1$
			// Only a public static get() returning this class or a subtype counts; a null result
			// falls back to the constructor. If get() returns a shared instance, every declaration
			// configures that same object.
			if (Modifier.isStatic(get.getModifiers()) && clazz.isAssignableFrom(get.getReturnType())) {
				// An exception thrown inside get() propagates instead of falling back.
				Object factory = get.invoke(null);
				if (factory != null) {
					return (IFactory) factory;
				}
			}
		} catch (NoSuchMethodException e) {
			// no singleton
		}
		// Needs a public no-argument constructor; a class that is not an IFactory fails the cast.
		return (IFactory) clazz.getConstructor().newInstance();
	}

	/**
	 * Register the factories declared by the extensions to {@value #XP_FACTORIES} not registered
	 * yet.
	 */
	static public void installFactories(InstrumentRegistry registry) throws InstrumentRegistryException {
		registry.installExtensions(XP_FACTORIES, INSTALLER);
	}

	private FactoryExtensions() {
		super();
	}

}
