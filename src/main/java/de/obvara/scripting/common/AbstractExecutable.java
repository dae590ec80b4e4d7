package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.objectmodel.IClass;

/**
 * A base for executables loaded from a locator: the locator, the resolver for the names the
 * script refers to and its protection domain.
 */
public abstract class AbstractExecutable implements IExecutable {

	private ILocator locator;

	private IProtectionDomain protectionDomain;

	private IExecutableResolver resolver;

	protected AbstractExecutable() {
		super();
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * The types of the parameters (none declared by default).
	 */
	public IClass[] getParameterTypes() {
		// A new empty array each call.
		return new IClass[0];
	}

	public IProtectionDomain getProtectionDomain() {
		return protectionDomain;
	}

	public IExecutableResolver getResolver() {
		return resolver;
	}

	/**
	 * The type of the result (unknown by default).
	 */
	public IClass getReturnType() {
		// Null means unknown, not void.
		return null;
	}

	/**
	 * The file extension of this kind of executable.
	 */
	protected abstract String getSuffix();

	/**
	 * Unset locator, resolver and domain stay null; setters take any value.
	 */
	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setProtectionDomain(IProtectionDomain protectionDomain) {
		this.protectionDomain = protectionDomain;
	}

	public void setResolver(IExecutableResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public String toString() {
		// "ClassName path", or "ClassName " with a trailing space when there is no locator.
		return getClass().getSimpleName() + " " + (locator == null ? "" : locator.getFullName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
