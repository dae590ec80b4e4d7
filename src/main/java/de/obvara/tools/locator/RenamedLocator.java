/*
 * Reports a fixed typed name and derives the local name and type from it. Content, writing,
 * existence and every other operation still go to the wrapped locator.
 */
package de.obvara.tools.locator;

/**
 * Shows another locator's content under a new typed name.
 */
public class RenamedLocator extends ForwardingLocator {

	private final ILocator delegate;

	private final String typedName;

	public RenamedLocator(ILocator delegate, String typedName) {
		super();
		this.delegate = delegate;
		this.typedName = typedName;
	}

	@Override
	protected ILocator getDelegate() {
		return delegate;
	}

	@Override
	public String getFullName() {
		// The full name is the typed name alone, so no directory part of the delegate shows.
		return typedName;
	}

	@Override
	public String getLocalName() {
		return CommonLocator.localNameOf(typedName);
	}

	@Override
	public String getType() {
		return CommonLocator.typeOf(typedName);
	}

	@Override
	public String getTypedName() {
		return typedName;
	}
}
