/*
 * Turns a script name into an executable by taking the named child of the base locator and
 * compiling it through the language.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.security.FileProtectionDomain;
import de.obvara.tools.locator.ILocator;

/**
 * Resolves script names relative to a base locator (a directory) and compiles them with the
 * language.
 */
public class LocatorBasedResolver implements IExecutableResolver {

	private final ILocator base;

	private final ILanguage language;

	public LocatorBasedResolver(ILanguage language, ILocator base) {
		this.language = language;
		this.base = base;
	}

	public ILocator getBase() {
		return base;
	}

	@Override
	public IExecutable resolve(String name) throws ScriptLoadException {
		ILocator locator = base.getChild(name);
		// A null child and one that does not exist both end as not-found, with no cause attached.
		if (locator == null || !locator.exists()) {
			throw new ScriptLoadNotFoundException(name, null);
		}
		// Passing this resolver on lets names used inside the compiled script resolve against the
		// same base; the file domain built from the locator reports itself as trusted.
		return language.createExecutable(this, locator, new FileProtectionDomain(locator));
	}
}
