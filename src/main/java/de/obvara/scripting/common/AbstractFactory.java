package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.locator.ILocator;

/**
 * A base for factories compiling the scripts of some file types (by extension) into executables.
 */
public abstract class AbstractFactory {

	protected AbstractFactory() {
		super();
	}

	/**
	 * Fail unless the locator's type is one of {@link #getSupportedExtensions()}.
	 */
	protected void checkSupport(ILocator locator) throws ScriptLoadException {
		// A null locator is reported as "<null>" rather than failing with a null pointer;
		// unsupported types are reported as ScriptLoadIOException.
		if (locator == null || !supports(locator)) {
			String name = locator == null ? "<null>" : locator.getFullName(); //$NON-NLS-1$
			throw new ScriptLoadIOException(name, new IllegalArgumentException("unsupported script type")); //$NON-NLS-1$
		}
	}

	public abstract IExecutable createExecutable(IExecutableResolver resolver, ILocator locator,
			IProtectionDomain protectionDomain) throws ScriptLoadException;

	public abstract String[] getSupportedExtensions();

	/**
	 * True if the locator's type (extension) is supported, case-insensitively.
	 */
	public boolean supports(ILocator locator) {
		// The locator's own type wins over the name's extension.
		String type = locator.getType();
		if (type == null) {
			String name = locator.getLocalName();
			// "lib/run.JS" gives "JS", matching "js"; a name without a dot is unsupported.
			int dot = name == null ? -1 : name.lastIndexOf('.');
			type = dot < 0 ? null : name.substring(dot + 1);
		}
		if (type == null) {
			return false;
		}
		// Case is ignored.
		for (String extension : getSupportedExtensions()) {
			if (extension.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}
}
