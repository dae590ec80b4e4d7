package de.obvara.tools.locator;

import java.io.File;
import java.io.IOException;

/**
 * Creates file locators; relative names are resolved against a base directory (the current
 * directory when none is given).
 */
public class FileLocatorFactory implements ILocatorFactory {

	/**
	 * Resolves against the directory the program was started in.
	 */
	public static final FileLocatorFactory BASEDIR = new FileLocatorFactory(new File(System.getProperty("user.dir"))); //$NON-NLS-1$

	/**
	 * Resolves against the user's home directory.
	 */
	public static final FileLocatorFactory PROFILEDIR = new FileLocatorFactory(new File(System.getProperty("user.home"))); //$NON-NLS-1$

	private final File baseDir;

	public FileLocatorFactory() {
		this(null);
	}

	public FileLocatorFactory(File baseDir) {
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
		if (!file.isAbsolute() && baseDir != null) {
			file = new File(baseDir, name);
		}
		return new FileLocator(file);
	}

	public File getBaseDir() {
		return baseDir;
	}
}
