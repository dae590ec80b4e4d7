/*
 * Addresses a resource by path inside a class loader. Reading goes through getResourceAsStream,
 * existence through getResource, and listing walks every directory or jar root the loader returns
 * for the path. The path is normalized once in the constructor, and child and parent locators are
 * built by string operations on it while sharing the same loader. The locator is marked read-only
 * when it is built.
 */
package de.obvara.tools.locator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A read-only locator for a resource of a class loader. Resource folders can be listed when they
 * lie in a directory or a jar file.
 */
public class ClassLoaderResourceLocator extends CommonLocator {

	private final ClassLoader classLoader;

	private final String path;

	public ClassLoaderResourceLocator(ClassLoader classLoader, String path) {
		super();
		// A null loader falls back to the system class loader.
		this.classLoader = classLoader == null ? ClassLoader.getSystemClassLoader() : classLoader;
		// Normalizes to forward slashes without leading or trailing slashes; for example,
		// "/icons/big/" becomes "icons/big". The empty path stands for the loader's root.
		String p = path == null ? "" : path.replace('\\', '/'); //$NON-NLS-1$
		while (p.startsWith("/")) { //$NON-NLS-1$
			p = p.substring(1);
		}
		while (p.endsWith("/")) { //$NON-NLS-1$
			p = p.substring(0, p.length() - 1);
		}
		this.path = p;
		setReadOnly();
	}

	@Override
	public boolean equals(Object obj) {
		// Loaders are compared by identity. hashCode uses the path alone, which stays consistent
		// with this equals.
		return obj instanceof ClassLoaderResourceLocator
				&& ((ClassLoaderResourceLocator) obj).classLoader == classLoader
				&& ((ClassLoaderResourceLocator) obj).path.equals(path);
	}

	@Override
	public boolean exists() {
		return toURL() != null;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	@Override
	public ILocator getChild(String name) {
		// Below the root the child path carries no leading slash, matching the normalized form.
		return new ClassLoaderResourceLocator(classLoader, path.length() == 0 ? name : path + "/" + name); //$NON-NLS-1$
	}

	@Override
	public String getFullName() {
		return path;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream is = classLoader.getResourceAsStream(path);
		if (is == null) {
			throw new FileNotFoundException("resource '" + path + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return is;
	}

	@Override
	public ILocator getParent() {
		int slash = path.lastIndexOf('/');
		// The root has no parent. "a/b" yields "a", and "a" yields the root "".
		if (path.length() == 0) {
			return null;
		}
		return new ClassLoaderResourceLocator(classLoader, slash < 0 ? "" : path.substring(0, slash)); //$NON-NLS-1$
	}

	public String getPath() {
		return path;
	}

	@Override
	public String getTypedName() {
		int slash = path.lastIndexOf('/');
		// With no slash, lastIndexOf gives -1 and the whole path is the name; the root yields "".
		return path.substring(slash + 1);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public boolean isDirectory() {
		try {
			// Counts as a folder only when something is listed below it, so an empty directory, a
			// plain file and any I/O failure all answer false.
			return !listNames().isEmpty();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		List<ILocator> result = new ArrayList<ILocator>();
		for (String name : listNames()) {
			if (filter == null || filter.accept(this, name)) {
				result.add(getChild(name));
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	/**
	 * The names of the resources directly below this one, over all places the loader knows.
	 */
	protected Set<String> listNames() throws IOException {
		Set<String> names = new LinkedHashSet<String>();
		// The trailing slash asks for folder URLs. getResources can return one URL per classpath
		// root, so names from several roots are merged, and the set drops duplicates while keeping
		// first-seen order.
		Enumeration<URL> urls = classLoader.getResources(path.length() == 0 ? "" : path + "/"); //$NON-NLS-1$ //$NON-NLS-2$
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
				try {
					// File.list gives null when the URL is not a directory, which the null check
					// skips.
					String[] list = new File(url.toURI()).list();
					if (list != null) {
						for (String name : list) {
							names.add(name);
						}
					}
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			} else if ("jar".equals(url.getProtocol())) { //$NON-NLS-1$
				URLConnection connection = url.openConnection();
				if (connection instanceof JarURLConnection) {
					// Without caching, the connection hands out a JarFile of its own, so closing
					// it here does not close a cached instance shared with other users.
					connection.setUseCaches(false);
					try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
						String prefix = path.length() == 0 ? "" : path + "/"; //$NON-NLS-1$ //$NON-NLS-2$
						Enumeration<JarEntry> entries = jar.entries();
						while (entries.hasMoreElements()) {
							String entry = entries.nextElement().getName();
							// Jar entries are full paths; only entries strictly below the prefix
							// count, cut to their first segment. With prefix "p/", both
							// "p/a/b.txt" and "p/a/" yield "a", and "p/" itself is skipped.
							if (entry.startsWith(prefix) && entry.length() > prefix.length()) {
								String rest = entry.substring(prefix.length());
								int slash = rest.indexOf('/');
								names.add(slash < 0 ? rest : rest.substring(0, slash));
							}
						}
					}
				}
			}
		}
		return names;
	}

	@Override
	public URL toURL() {
		// Null when the loader has no such resource, which is what exists relies on.
		return classLoader.getResource(path);
	}
}
