/*
 * Wraps another PinState: pin info, retry count and verified flag are copied from the delegate
 * when constructed, while the state name and the four capability answers are asked of the delegate
 * on each call, so a subclass overrides only the answers it changes.
 */
package de.obvara.security.smartcard.common;

/**
 * A pin state answering like another one; subclasses override single answers.
 */
public class DelegatePinState extends PinState {

	private final PinState delegate;

	public DelegatePinState(PinState delegate) {
		super(delegate.getPinInfo(), delegate.getRetries(), delegate.isVerified());
		this.delegate = delegate;
	}

	public PinState getDelegate() {
		return delegate;
	}

	@Override
	public String getStateName() {
		return delegate.getStateName();
	}

	@Override
	public boolean isChangeable() {
		return delegate.isChangeable();
	}

	@Override
	public boolean isInitializable() {
		return delegate.isInitializable();
	}

	@Override
	public boolean isResettable() {
		return delegate.isResettable();
	}

	@Override
	public boolean isVerifiable() {
		return delegate.isVerifiable();
	}
}
