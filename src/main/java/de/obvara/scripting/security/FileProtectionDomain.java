package de.obvara.scripting.security;

import de.obvara.tools.locator.ILocator;

/**
 * The domain of scripts loaded from a file the user chose (a batch, a script file): trusted.
 */
public class FileProtectionDomain implements IProtectionDomain {

	private final ILocator locator;

	public FileProtectionDomain(ILocator locator) {
		this.locator = locator;
	}

	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getName() {
		// A null locator is allowed. The name then falls back to "file".
		return locator == null ? "file" : locator.getFullName(); //$NON-NLS-1$
	}

	@Override
	public boolean isTrusted() {
		// This is true for every file domain, whatever the locator points to.
		return true;
	}

	@Override
	public String toString() {
		return "FileProtectionDomain " + getName(); //$NON-NLS-1$
	}
}
