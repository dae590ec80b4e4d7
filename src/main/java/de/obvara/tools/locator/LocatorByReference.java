package de.obvara.tools.locator;

/**
 * A locator that asks its owner for the current locator on every use, so it follows the owner
 * when the owner's locator changes.
 */
public class LocatorByReference extends ForwardingLocator {

	private final ILocatorSupport support;

	public LocatorByReference(ILocatorSupport support) {
		super();
		this.support = support;
	}

	@Override
	protected ILocator getDelegate() {
		// Asked on every call and never cached, so a missing locator fails each operation instead
		// of an old locator being used.
		ILocator locator = support.getLocator();
		if (locator == null) {
			throw new IllegalStateException("no locator"); //$NON-NLS-1$
		}
		return locator;
	}

	public ILocatorSupport getSupport() {
		return support;
	}
}
