package de.obvara.tools.yalf.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.obvara.tools.yalf.common.CommonLogger;
import de.obvara.tools.yalf.handler.FileHandlerFactory;
import de.obvara.tools.yalf.handler.IFileHandler;

/**
 * "Yet another logging facade": the registry of the loggers, of the handler factories and of the
 * mapped diagnostic context (MDC) of the current thread.
 * <p>
 * The root logger level is read from the system property <code>yalf.level</code> (default INFO),
 * the level of the console handler from <code>yalf.console.level</code> (default WARN); with
 * <code>yalf.file</code> set, the root logger also writes to that file.
 */
public class Yalf {

	/**
	 * This is built during class initialization, so the system properties are read only once, on
	 * first use of Yalf. Changing them later has no effect.
	 */
	private static final Yalf ACTIVE = new Yalf();

	public static Yalf get() {
		return ACTIVE;
	}

	private final Map<String, CommonLogger> loggers = new ConcurrentHashMap<>();

	private final Map<Class<?>, Class<?>> factoryClasses = new ConcurrentHashMap<>();

	/**
	 * childValue copies the parent's map. A started thread gets the entries present at its start,
	 * and later puts on either side stay separate.
	 */
	private final InheritableThreadLocal<Map<String, String>> mdc = new InheritableThreadLocal<Map<String, String>>() {
		@Override
		protected Map<String, String> childValue(Map<String, String> parentValue) {
			return new HashMap<>(parentValue);
		}

		@Override
		protected Map<String, String> initialValue() {
			return new HashMap<>();
		}
	};

	private final CommonLogger root;

	protected Yalf() {
		root = new CommonLogger(this, "", null); //$NON-NLS-1$
		// A null from Level.parse falls back to INFO. The root therefore always has a level, and
		// the getLevel chain of every logger ends there.
		Level level = Level.parse(System.getProperty("yalf.level", "INFO")); //$NON-NLS-1$ //$NON-NLS-2$
		root.setLevel(level == null ? Level.INFO : level);
		Level consoleLevel = Level.parse(System.getProperty("yalf.console.level", "WARN")); //$NON-NLS-1$ //$NON-NLS-2$
		root.addHandler(new de.obvara.tools.yalf.handler.ConsoleHandler(consoleLevel == null ? Level.WARN
				: consoleLevel));
		loggers.put("", root); //$NON-NLS-1$
		factoryClasses.put(IFileHandler.class, FileHandlerFactory.class);
		String file = System.getProperty("yalf.file"); //$NON-NLS-1$
		// An empty value counts as unset, so no file handler is added.
		if (file != null && !file.isEmpty()) {
			FileHandlerFactory fileFactory = new FileHandlerFactory();
			fileFactory.setFilename(file);
			root.addHandler(fileFactory.createHandler());
		}
	}

	/**
	 * A new factory for handlers of the given type (e.g. {@link IFileHandler}).
	 */
	public Object getFactory(Class<?> handlerType) {
		Class<?> factoryClass = factoryClasses.get(handlerType);
		if (factoryClass == null) {
			throw new IllegalArgumentException("no handler factory for " + handlerType.getName()); //$NON-NLS-1$
		}
		try {
			// Each call builds a new factory through the no-argument constructor, so settings made
			// on one returned factory never reach another.
			return factoryClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("can't create handler factory " + factoryClass.getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * The logger with the given name, created on first use. Names are dot separated, "" is the root.
	 */
	public ILogger getLogger(String name) {
		if (name == null || name.isEmpty()) {
			return root;
		}
		CommonLogger logger = loggers.get(name);
		if (logger != null) {
			return logger;
		}
		// The parent is resolved first, recursively up to the root, so "a.b.c" also creates "a.b"
		// and "a". computeIfAbsent gives a racing thread the logger already stored.
		int dot = name.lastIndexOf('.');
		CommonLogger parent = (CommonLogger) getLogger(dot < 0 ? "" : name.substring(0, dot)); //$NON-NLS-1$
		return loggers.computeIfAbsent(name, n -> new CommonLogger(this, n, parent));
	}

	/**
	 * The mapped diagnostic context of the current thread (inherited by threads it starts).
	 */
	public Map<String, String> getMDC() {
		return mdc.get();
	}

	/**
	 * Register a handler factory class for a handler type.
	 */
	public void registerFactory(Class<?> handlerType, Class<?> factoryClass) {
		factoryClasses.put(handlerType, factoryClass);
	}
}
