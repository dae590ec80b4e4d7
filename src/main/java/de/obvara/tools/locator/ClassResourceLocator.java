/*
 * Gives read-only access to a resource found through a class. Existence, full name and URL all
 * come from the class's resource lookup. A missing resource therefore reports false, a
 * class-and-name fallback name and a null URL.
 */
package de.obvara.tools.locator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A read-only locator for a resource next to a class (names as {@link Class#getResource}).
 */
public class ClassResourceLocator extends CommonLocator {

	private final Class<?> clazz;

	private final String name;

	public ClassResourceLocator(Class<?> clazz, String name) {
		super();
		this.clazz = clazz;
		this.name = name;
		setReadOnly();
	}

	@Override
	public boolean exists() {
		return toURL() != null;
	}

	@Override
	public String getFullName() {
		URL url = toURL();
		// With no resource found, the name joins the class and resource names, e.g.
		// "p.Holder:img/logo.png".
		return url == null ? clazz.getName() + ":" + name : url.toString(); //$NON-NLS-1$
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream is = clazz.getResourceAsStream(name);
		if (is == null) {
			throw new FileNotFoundException("resource '" + name + "' of " + clazz.getName() + " not found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return is;
	}

	@Override
	public String getTypedName() {
		// With no slash, lastIndexOf gives -1 and substring(0) keeps the whole name.
		int slash = name.lastIndexOf('/');
		return name.substring(slash + 1);
	}

	@Override
	public URL toURL() {
		return clazz.getResource(name);
	}
}
