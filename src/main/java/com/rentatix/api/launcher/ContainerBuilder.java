package com.rentatix.api.launcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the settings of a container launch (directories, instrument search path, preprocessor
 * defines, command line, headless or windowed, blocking, resident) and launches the container
 * class with them.
 * <p>
 * <code>ContainerBuilder.create().setContainerClass(CommonStage.class)...launch()</code>
 */
public class ContainerBuilder {

	/**
	 * A new builder with default settings: windowed when a display is there, blocking, not
	 * resident, strict instrument loading. A builder created by a JNI call-in context (a native
	 * host calling in) is headless by default.
	 */
	static public ContainerBuilder create() {
		ContainerBuilder builder = new ContainerBuilder();
		// RETAIN_CLASS_REFERENCE is required for getCallerClass, which otherwise throws
		// UnsupportedOperationException; the result is the class that called create().
		Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		// Only the direct caller is tested, so a builder created by a helper class on behalf of a
		// call-in context keeps the auto setting.
		if (isCallinContext(caller)) {
			builder.selectLaunchHeadless();
		}
		return builder;
	}

	/**
	 * True for a JNI call-in context class (a subclass of
	 * <code>de.obvara.jnicallin.generic.GenericCallContext</code>), looked up by name so the start
	 * does not depend on the bridge.
	 */
	static private boolean isCallinContext(Class<?> clazz) {
		// Superclasses are walked, but interfaces are not; the name test also matches a class of
		// that name from any class loader.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			if (JNI_CALLIN_CONTEXT.equals(c.getName())) {
				return true;
			}
		}
		return false;
	}

	static private final String JNI_CALLIN_CONTEXT = "de.obvara.jnicallin.generic.GenericCallContext"; //$NON-NLS-1$

	/**
	 * True when no display is reachable: <code>java.awt.headless</code> is set, or on X11 systems
	 * neither DISPLAY nor WAYLAND_DISPLAY is set.
	 */
	static public boolean isDisplayMissing() {
		// Boolean.getBoolean is true only when the system property is "true", in any letter case.
		if (Boolean.getBoolean("java.awt.headless")) { //$NON-NLS-1$
			return true;
		}
		String os = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		// Windows and macOS are always assumed to have a display.
		if (os.contains("win") || os.contains("mac")) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// A variable holding only white space counts as unset.
		return isEmpty(System.getenv("DISPLAY")) && isEmpty(System.getenv("WAYLAND_DISPLAY")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static private boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Split a command line into arguments at white space; double or single quotes group, a
	 * backslash escapes the next character.
	 */
	static public String[] splitCommandLine(String commandLine) {
		List<String> result = new ArrayList<>();
		StringBuilder current = null;
		char quote = 0;
		for (int i = 0; i < commandLine.length(); i++) {
			char c = commandLine.charAt(i);
			// A backslash escapes any character, even a quote or white space, inside quotes too:
			// d\ e gives "d e". A trailing backslash stays literal.
			if (c == '\\' && i + 1 < commandLine.length()) {
				current = current == null ? new StringBuilder() : current;
				current.append(commandLine.charAt(++i));
			} else if (quote != 0) {
				// Only the quote that opened the group closes it, so "it's" gives it's.
				if (c == quote) {
					quote = 0;
				} else {
					// current is never null here, because the opening quote created it.
					current.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
				// Quotes glue onto adjacent text: ab"c d" gives "abc d"; an empty pair "" yields
				// an empty argument.
				current = current == null ? new StringBuilder() : current;
			} else if (Character.isWhitespace(c)) {
				// Runs of white space never yield empty arguments.
				if (current != null) {
					result.add(current.toString());
					current = null;
				}
			} else {
				current = current == null ? new StringBuilder() : current;
				current.append(c);
			}
		}
		// An unclosed quote is not an error; the rest of the line becomes the last argument.
		if (current != null) {
			result.add(current.toString());
		}
		// An empty or blank line gives an empty array. -a "b c" d gives [-a, b c, d].
		return result.toArray(new String[result.size()]);
	}

	private File baseDir;

	private boolean blocking = true;

	private String[] commandlineArgs = new String[0];

	private File configurationFile;

	private IContainer container;

	private Class<? extends IContainer> containerClass;

	private final Set<String> defines = new LinkedHashSet<>();

	/**
	 * null means auto: decided by isDisplayMissing at the time of the query.
	 */
	private Boolean headless;

	private final List<String> instrumentSearchPath = new ArrayList<>();

	private boolean instrumentStrictLoading = true;

	private File profileDir;

	private boolean resident = false;

	private File tempDir;

	private File workingDir;

	protected ContainerBuilder() {
		super();
	}

	/**
	 * Add a directory instruments are read from (after the class path instruments).
	 */
	public ContainerBuilder addInstrumentSearchPath(String path) {
		// Null and duplicate paths are ignored; the first position of a path is kept.
		if (path != null && !instrumentSearchPath.contains(path)) {
			instrumentSearchPath.add(path);
		}
		return this;
	}

	/**
	 * The container launched last, or null.
	 */
	public IContainer getContainer() {
		return container;
	}

	public File getBaseDir() {
		return baseDir;
	}

	public String[] getCommandlineArgs() {
		// A copy, so callers cannot change the builder's arguments.
		return commandlineArgs.clone();
	}

	public File getConfigurationFile() {
		return configurationFile;
	}

	public Class<? extends IContainer> getContainerClass() {
		return containerClass;
	}

	public Set<String> getDefines() {
		return Collections.unmodifiableSet(defines);
	}

	public List<String> getInstrumentSearchPath() {
		return Collections.unmodifiableList(instrumentSearchPath);
	}

	public File getProfileDir() {
		return profileDir;
	}

	public File getTempDir() {
		return tempDir;
	}

	public File getWorkingDir() {
		return workingDir;
	}

	/**
	 * Whether the container runs until it is shut down (the window is closed) before
	 * {@link #launch()} returns.
	 */
	public boolean isBlocking() {
		return blocking;
	}

	/**
	 * Headless when selected, or when no display is reachable.
	 */
	public boolean isHeadless() {
		// Reads the environment on each call when no mode was selected.
		return headless != null ? headless : isDisplayMissing();
	}

	public boolean isInstrumentStrictLoading() {
		return instrumentStrictLoading;
	}

	/**
	 * Whether a headless container stays up after its command line is processed (a service host).
	 */
	public boolean isResident() {
		return resident;
	}

	/**
	 * Create the container and launch it.
	 *
	 * @return the container's result code, 0 for success
	 */
	public int launch() throws Exception {
		if (containerClass == null) {
			throw new IllegalStateException("container class not set"); //$NON-NLS-1$
		}
		// A builder launches one container at a time; only shutdown clears it for another launch.
		if (container != null) {
			throw new IllegalStateException("container already launched"); //$NON-NLS-1$
		}
		// The container class needs a public no-argument constructor; reflection failures
		// propagate. If launch throws, the container stays set, so a further launch fails until
		// shutdown.
		container = containerClass.getConstructor().newInstance();
		return container.launch(this);
	}

	/**
	 * Define preprocessor names for the instrument descriptors; several may be given separated by
	 * commas, semicolons or white space.
	 */
	public ContainerBuilder ppDefine(String directives) {
		if (directives != null) {
			// Separator runs count as one; a leading separator yields an empty first token,
			// skipped below. "A, B;C" defines A, B and C; the set drops repeats and keeps order.
			for (String name : directives.split("[,;\\s]+")) { //$NON-NLS-1$
				if (!name.isEmpty()) {
					defines.add(name);
				}
			}
		}
		return this;
	}

	/**
	 * Launch with a window when a display is there, headless otherwise (the default).
	 */
	public ContainerBuilder selectLaunchAuto() {
		headless = null;
		return this;
	}

	/**
	 * Launch without a window, whether or not a display is there.
	 */
	public ContainerBuilder selectLaunchHeadless() {
		headless = Boolean.TRUE;
		return this;
	}

	public ContainerBuilder setBaseDir(File baseDir) {
		this.baseDir = baseDir;
		return this;
	}

	public ContainerBuilder setBlocking(boolean blocking) {
		this.blocking = blocking;
		return this;
	}

	public ContainerBuilder setCommandLine(String commandLine) {
		this.commandlineArgs = commandLine == null ? new String[0] : splitCommandLine(commandLine);
		return this;
	}

	public ContainerBuilder setCommandlineArgs(String... args) {
		// Copied so later changes to the caller's array do not reach the builder.
		this.commandlineArgs = args == null ? new String[0] : args.clone();
		return this;
	}

	public ContainerBuilder setCommandlineArgs(List<String> args) {
		return setCommandlineArgs(args == null ? null : args.toArray(new String[args.size()]));
	}

	/**
	 * An instrument descriptor read after all others (site configuration).
	 */
	public ContainerBuilder setConfigurationFile(File configurationFile) {
		this.configurationFile = configurationFile;
		return this;
	}

	public ContainerBuilder setContainerClass(Class<? extends IContainer> containerClass) {
		this.containerClass = containerClass;
		return this;
	}

	public ContainerBuilder setInstrumentStrictLoading(boolean state) {
		this.instrumentStrictLoading = state;
		return this;
	}

	public ContainerBuilder setProfileDir(File profileDir) {
		this.profileDir = profileDir;
		return this;
	}

	public ContainerBuilder setResident(boolean resident) {
		this.resident = resident;
		return this;
	}

	public ContainerBuilder setTempDir(File tempDir) {
		this.tempDir = tempDir;
		return this;
	}

	public ContainerBuilder setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
		return this;
	}

	/**
	 * Shut the launched container down; does nothing when none runs.
	 */
	public void shutdown() {
		IContainer current = container;
		// Cleared first, so a second call, or a shutdown that throws, never reaches this container
		// again, and the builder can launch anew.
		container = null;
		if (current != null) {
			current.shutdown();
		}
	}

}
