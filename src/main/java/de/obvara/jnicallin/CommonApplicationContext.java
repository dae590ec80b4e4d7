package de.obvara.jnicallin;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Common base of hosted application contexts. It keeps the execution parameters the host hands
 * in and initializes once (from {@link #init(IExecutionParameters, ClassLoader)} or the first
 * {@link #initAcquire()}): {@link #basicInitPrepare()}, then {@link #basicInit()}, then the
 * listeners are told. The configuration is the "context" element of the execution parameters;
 * its "init" child holds the context's settings as attributes and its arguments as "arg"
 * children.
 */
public class CommonApplicationContext implements IApplicationContext {

	public static final String CFG_INIT = "init"; //$NON-NLS-1$

	public static final String CFG_ARG = "arg"; //$NON-NLS-1$

	public static final String INIT_ATTR_PROFILE_DIR = "profileDir"; //$NON-NLS-1$

	public static final String INIT_ATTR_TEMP_DIR = "tempDir"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The "init" child of the configuration, null if there is none.
	 */
	public static Element getConfigurationInit(IExecutionParameters parameters) throws JniCallinException {
		if (parameters == null) {
			return null;
		}
		Element root = parameters.getConfiguration();
		if (root == null) {
			return null;
		}
		// Only direct children count; the first "init" element wins and later ones are ignored.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && CFG_INIT.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * The texts of the "arg" children of the init element, in order (none without one).
	 */
	public static String[] getConfigurationInitArgs(IExecutionParameters parameters) throws JniCallinException {
		List<String> args = new ArrayList<>();
		Element init = getConfigurationInit(parameters);
		if (init != null) {
			for (Node node = init.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && CFG_ARG.equals(node.getNodeName())) {
					// Each text is trimmed; an empty arg element gives an empty string.
					args.add(node.getTextContent().trim());
				}
			}
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * The attribute <code>name</code> of the init element; null if there is no init element or it
	 * has no such attribute (an empty value is returned as such).
	 */
	public static String getConfigurationInitAttribute(IExecutionParameters parameters, String name)
			throws JniCallinException {
		Element init = getConfigurationInit(parameters);
		// getAttribute returns an empty string for an absent attribute, so hasAttribute is needed
		// to tell absent (null) from empty.
		if (init == null || !init.hasAttribute(name)) {
			return null;
		}
		return init.getAttribute(name);
	}

	private IExecutionParameters executionParameters;

	private ClassLoader classLoader;

	private boolean initialized;

	private boolean active;

	/**
	 * Copy-on-write, so listeners can be added or removed while they are being notified outside
	 * the lock.
	 */
	private final List<IContextListener> listeners = new CopyOnWriteArrayList<>();

	public CommonApplicationContext() {
		super();
	}

	@Override
	public void activate() throws JniCallinException {
		// Activating a context that is not yet initialized initializes it first.
		initAcquire();
		active = true;
		Log.log(Level.DEBUG, getLogPrefix() + " activated"); //$NON-NLS-1$
	}

	public void addContextListener(IContextListener listener) {
		listeners.add(listener);
	}

	protected void basicDestroy() throws JniCallinException {
	}

	/**
	 * Set up the context; the execution parameters are available.
	 */
	protected void basicInit() throws JniCallinException {
	}

	/**
	 * Runs before {@link #basicInit()}.
	 */
	protected void basicInitPrepare() throws JniCallinException {
	}

	@Override
	public void deactivate() throws JniCallinException {
		active = false;
		Log.log(Level.DEBUG, getLogPrefix() + " deactivated"); //$NON-NLS-1$
	}

	@Override
	public void destroy() throws JniCallinException {
		// The flags are cleared under the lock, so only one caller runs the teardown; any later
		// destroy returns at once.
		synchronized (this) {
			if (!initialized) {
				return;
			}
			initialized = false;
			active = false;
		}
		try {
			basicDestroy();
		} finally {
			// Listeners are told even when basicDestroy throws.
			for (IContextListener listener : listeners) {
				listener.contextDestroyed(this);
			}
			Log.log(Level.INFO, getLogPrefix() + " destroyed"); //$NON-NLS-1$
		}
	}

	protected File getConfigurationDir(String attribute, String defaultPath) {
		String path = null;
		try {
			path = getConfigurationInitAttribute(getExecutionParameters(), attribute);
		} catch (JniCallinException e) {
			Log.log(Level.WARN, getLogPrefix() + " can't read configuration", e); //$NON-NLS-1$
		}
		// An empty attribute counts as absent and gives the default.
		if (path == null || path.isEmpty()) {
			return new File(defaultPath);
		}
		File file = new File(path);
		// A relative path resolves against the base directory when there is one, else against the
		// VM's working directory.
		if (!file.isAbsolute() && getBaseDir() != null) {
			file = new File(getBaseDir(), path);
		}
		return file;
	}

	@Override
	public File getBaseDir() {
		return executionParameters == null ? null : executionParameters.getBaseDir();
	}

	@Override
	public ClassLoader getClassLoader() {
		// Without a loader from init, the loader that loaded this class is used.
		if (classLoader == null) {
			return getClass().getClassLoader();
		}
		return classLoader;
	}

	@Override
	public IExecutionParameters getExecutionParameters() {
		return executionParameters;
	}

	protected String getLogPrefix() {
		return getClass().getSimpleName();
	}

	/**
	 * The init attribute "profileDir" (relative to the base directory), else the application's
	 * profile.
	 */
	@Override
	public File getProfileDir() {
		return getConfigurationDir(INIT_ATTR_PROFILE_DIR, FileEnvironment.get().getProfileDir().getPath());
	}

	/**
	 * The init attribute "tempDir" (relative to the base directory), else the VM's temp folder.
	 */
	@Override
	public File getTempDir() {
		return getConfigurationDir(INIT_ATTR_TEMP_DIR, System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
	}

	@Override
	public File getWorkingDir() {
		// Falls back to the VM's working directory when no parameters, or none with a working
		// directory, were handed in.
		if (executionParameters == null || executionParameters.getWorkingDir() == null) {
			return new File(System.getProperty("user.dir")); //$NON-NLS-1$
		}
		return executionParameters.getWorkingDir();
	}

	@Override
	public void init(IExecutionParameters parameters, ClassLoader loader) throws JniCallinException {
		// Set before initAcquire so basicInit can read them. A context that is already initialized
		// is not set up again but sees the new values.
		this.executionParameters = parameters;
		this.classLoader = loader;
		initAcquire();
	}

	/**
	 * Initialize the context unless that is done already. A failed initialization is retried on
	 * the next call.
	 */
	protected void initAcquire() throws JniCallinException {
		// The hooks run under the lock, so concurrent callers never initialize twice.
		synchronized (this) {
			if (initialized) {
				return;
			}
			Log.log(Level.INFO, getLogPrefix() + " init"); //$NON-NLS-1$
			basicInitPrepare();
			basicInit();
			// Set only after both hooks succeed; an exception leaves it false, so the next call
			// tries again.
			initialized = true;
		}
		// Only the call that did the initialization gets here, so listeners hear of it once per
		// initialization. They are called outside the lock.
		for (IContextListener listener : listeners) {
			listener.contextInitialized(this);
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void removeContextListener(IContextListener listener) {
		listeners.remove(listener);
	}

}
