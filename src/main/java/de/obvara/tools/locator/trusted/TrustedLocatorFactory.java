/*
 * Asks the delegate factory for a locator and wraps the answer in a TrustedLocator. Null and
 * already wrapped locators are passed through unchanged, so no locator is wrapped twice.
 */
package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;

import java.io.IOException;

/**
 * Wraps the locators of another factory in {@link TrustedLocator}s.
 */
public class TrustedLocatorFactory implements ILocatorFactory {

	private final ILocatorFactory delegate;

	public TrustedLocatorFactory(ILocatorFactory delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public ILocator createLocator(String name) throws IOException {
		ILocator locator = delegate.createLocator(name);
		if (locator == null || locator instanceof TrustedLocator) {
			return locator;
		}
		return new TrustedLocator(locator);
	}

	public ILocatorFactory getDelegate() {
		return delegate;
	}
}
