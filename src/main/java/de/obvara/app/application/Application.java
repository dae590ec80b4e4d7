/*
 * Lazily creates the application singleton by loading the class named in a system property,
 * falling back to a plain Application when the class cannot be loaded, is no Application subclass
 * or has no usable public no-argument constructor. Attributes live in a synchronized map; name and
 * version come from system properties and the package manifest.
 */
package de.obvara.app.application;

import de.obvara.tools.attribute.IAttributeSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * The application singleton. Its class is named by the system property {@value #PROPERTY_CLASS}
 * (default: the desktop application <code>com.rentatix.application.common.CommonApplication</code>
 * when present, else this class).
 */
public class Application implements IApplication, IAttributeSupport {

	public static final String PROPERTY_CLASS = "de.obvara.app.application"; //$NON-NLS-1$

	public static final String DEFAULT_CLASS = "com.rentatix.application.common.CommonApplication"; //$NON-NLS-1$

	private static Application instance;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized Application get() {
		if (instance == null) {
			instance = create(System.getProperty(PROPERTY_CLASS, DEFAULT_CLASS));
		}
		return instance;
	}

	/**
	 * Setting null makes the next get create a new instance.
	 */
	public static synchronized void set(Application application) {
		instance = application;
	}

	protected static Application create(String className) {
		try {
			// The class is initialized on loading and looked up through this class's loader.
			Class<?> clazz = Class.forName(className, true, Application.class.getClassLoader());
			if (Application.class.isAssignableFrom(clazz)) {
				return (Application) clazz.getConstructor().newInstance();
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			// the plain application
		}
		return new Application();
	}

	/**
	 * Every access goes through the synchronized methods, locking on this application.
	 */
	private final Map<Object, Object> attributes = new HashMap<>();

	public Application() {
		super();
	}

	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public String getName() {
		String name = System.getProperty("de.obvara.app.name"); //$NON-NLS-1$
		return name == null ? "Security" : name; //$NON-NLS-1$
	}

	@Override
	public String getVersion() {
		Package pkg = getClass().getPackage();
		// The Implementation-Version of the runtime class's package wins over the system property;
		// a null package or version falls through to the property, which may also be null.
		String version = pkg == null ? null : pkg.getImplementationVersion();
		return version == null ? System.getProperty("de.obvara.app.version") : version; //$NON-NLS-1$
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	@Override
	public String toString() {
		return getName();
	}

}
