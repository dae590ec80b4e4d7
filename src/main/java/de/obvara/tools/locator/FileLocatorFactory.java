package de.obvara.tools.locator;

import de.obvara.tools.environment.file.FileEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

/**
 * Creates file locators; relative names are resolved against a base directory (the current
 * directory when none is given).
 */
public class FileLocatorFactory implements ILocatorFactory {

	/**
	 * Resolves against the installation directory of the file environment.
	 */
	public static final FileLocatorFactory BASEDIR = new FileLocatorFactory(() -> FileEnvironment.get().getBaseDir());

	/**
	 * Resolves against the profile directory of the file environment.
	 */
	public static final FileLocatorFactory PROFILEDIR = new FileLocatorFactory(() -> FileEnvironment.get().getProfileDir());

	/**
	 * A supplier, so BASEDIR and PROFILEDIR follow the file environment's current directories
	 * instead of fixing them when the class loads.
	 */
	private final Supplier<File> baseDir;

	public FileLocatorFactory() {
		this((File) null);
	}

	public FileLocatorFactory(File baseDir) {
		this(() -> baseDir);
	}

	/**
	 * @param baseDir
	 *            asked for the base directory on each use
	 */
	protected FileLocatorFactory(Supplier<File> baseDir) {
		super();
		this.baseDir = baseDir;
	}

	@Override
	public ILocator createLocator(String name) throws IOException {
		if (name == null) {
			throw new IOException("no file name"); //$NON-NLS-1$
		}
		if (name.startsWith("file:")) { //$NON-NLS-1$
			name = name.substring(5);
			while (name.startsWith("//")) { //$NON-NLS-1$
				name = name.substring(1);
			}
		}
		File file = new File(name);
		File base = baseDir.get();
		// Absolute names ignore the base; with a null base, relative names resolve against the
		// current directory.
		if (!file.isAbsolute() && base != null) {
			file = new File(base, name);
		}
		return new FileLocator(file);
	}

	public File getBaseDir() {
		return baseDir.get();
	}
}
