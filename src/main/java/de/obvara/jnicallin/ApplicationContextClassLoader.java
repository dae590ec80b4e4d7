package de.obvara.jnicallin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of hosted application contexts: loads from the jars and folders added to it,
 * after asking its parent.
 */
public class ApplicationContextClassLoader extends URLClassLoader {

	static {
		// Allows classes to load in parallel, with locking per class name instead of on the whole
		// loader.
		ClassLoader.registerAsParallelCapable();
	}

	public static ApplicationContextClassLoader newInstance(ClassLoader parent) {
		return new ApplicationContextClassLoader(parent);
	}

	public ApplicationContextClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	/**
	 * Add <code>file</code> (a jar or a class folder) to the search path.
	 */
	public void addFile(File file) {
		try {
			addURL(file.toURI().toURL());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Add every jar in <code>directory</code> to the search path (none if it is no directory).
	 */
	public void addJars(File directory) {
		File[] files = directory.listFiles((dir, name) -> name.endsWith(".jar")); //$NON-NLS-1$
		if (files != null) {
			// listFiles order is unspecified. Sorting fixes the search order, and with it which
			// jar supplies a class found in several jars.
			java.util.Arrays.sort(files);
			for (File file : files) {
				addFile(file);
			}
		}
	}

	@Override
	public void addURL(URL url) {
		// A URL already on the path is ignored, so repeated adds keep a single entry.
		for (URL known : getURLs()) {
			if (known.equals(url)) {
				return;
			}
		}
		super.addURL(url);
	}

}
