package de.obvara.tools.locator;

import java.io.File;
import java.io.IOException;

/**
 * Creates locators relative to a base locator; absolute file names and URLs are taken as they are.
 */
public class RelativeLocatorFactory implements ILocatorFactory {

	private final ILocator base;

	public RelativeLocatorFactory(ILocator base) {
		super();
		this.base = base;
	}

	@Override
	public ILocator createLocator(String name) throws IOException {
		if (name == null) {
			throw new IOException("no name"); //$NON-NLS-1$
		}
		// Absolute paths and "file:" names bypass the base and go to a file factory that resolves
		// against the current directory.
		if (new File(name).isAbsolute() || name.startsWith("file:")) { //$NON-NLS-1$
			return new FileLocatorFactory().createLocator(name);
		}
		ILocator current = base;
		// Backslashes count as separators, and empty and "." segments are skipped, so "a//./b" and
		// "a\b" both give base/a/b.
		for (String segment : name.replace('\\', '/').split("/")) { //$NON-NLS-1$
			if (segment.length() == 0 || ".".equals(segment)) { //$NON-NLS-1$
				continue;
			}
			if ("..".equals(segment)) { //$NON-NLS-1$
				// ".." may climb above base; a null parent or child ends resolution with an
				// IOException.
				current = current.getParent();
			} else {
				current = current.getChild(segment);
			}
			if (current == null) {
				throw new IOException("can not resolve '" + name + "' relative to '" + base.getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return current;
	}

	public ILocator getBase() {
		return base;
	}
}
