package de.obvara.tools.environment.file;

import java.io.File;

/**
 * The base of file environments; holds the global one of the application. Until one is set, the
 * directories come from the system properties "obvara.basedir" (default: the current directory),
 * "obvara.profiledir" (default: ".obvara" in the user's home), "obvara.tempdir" (default:
 * "java.io.tmpdir") and "obvara.workingdir" (default: the current directory).
 */
public abstract class FileEnvironment implements IFileEnvironment {

	/**
	 * Created lazily; access is guarded by the class lock in get and set.
	 */
	private static FileEnvironment ACTIVE;

	protected static FileEnvironment createDefault() {
		// The empty path resolves to the process's current directory.
		File current = new File("").getAbsoluteFile(); //$NON-NLS-1$
		File base = dir("obvara.basedir", current); //$NON-NLS-1$
		File profile = dir("obvara.profiledir", new File(System.getProperty("user.home"), ".obvara")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File temp = dir("obvara.tempdir", new File(System.getProperty("java.io.tmpdir"))); //$NON-NLS-1$ //$NON-NLS-2$
		File working = dir("obvara.workingdir", current); //$NON-NLS-1$
		// Here the working directory defaults to the current directory, not to the profile
		// directory as StandardFileEnvironment would choose.
		return new StandardFileEnvironment(base, profile, temp, working);
	}

	private static File dir(String property, File defaultDir) {
		String value = System.getProperty(property);
		// An empty property counts as unset; relative values are resolved against the current
		// directory.
		return value == null || value.isEmpty() ? defaultDir : new File(value).getAbsoluteFile();
	}

	public static synchronized FileEnvironment get() {
		// The system properties are read only once. After set(null), the next call builds a new
		// default.
		if (ACTIVE == null) {
			ACTIVE = createDefault();
		}
		return ACTIVE;
	}

	public static synchronized void set(FileEnvironment environment) {
		ACTIVE = environment;
	}

	protected FileEnvironment() {
		super();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " base=" + getBaseDir() + " profile=" + getProfileDir(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
