/*
 * Wraps another validation context and forwards every call to it unchanged: the service getters,
 * the arguments and the attribute reads and writes. Attributes set through the wrapper therefore
 * live with the delegate and are shared with anyone else holding it. A subclass can override
 * single getters to swap one service while all the others still come from the delegate.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.functor.IArgs;

/**
 * An {@link IValidationContext} handing every request on to a delegate.
 */
public class DelegatingValidationContext implements IValidationContext {

	/**
	 * Must not be null, since every forwarding method dereferences it on each call; it is fixed in
	 * the constructor.
	 */
	private final IValidationContext delegate;

	public DelegatingValidationContext(IValidationContext delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public IArgs getArgs() {
		return delegate.getArgs();
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	@Override
	public ICertificatePathBuilder getCertificatePathBuilder() {
		return delegate.getCertificatePathBuilder();
	}

	@Override
	public ICertificatePathValidator getCertificatePathValidator() {
		return delegate.getCertificatePathValidator();
	}

	@Override
	public ICertificateValidator getCertificateValidator() {
		return delegate.getCertificateValidator();
	}

	@Override
	public ICRLService getCRLService() {
		return delegate.getCRLService();
	}

	/**
	 * Not part of the interface; it hands out the wrapped context itself, so a caller can reach
	 * past any overrides a subclass makes.
	 */
	public IValidationContext getDelegate() {
		return delegate;
	}

	@Override
	public IOCSPService getOCSPService() {
		return delegate.getOCSPService();
	}

	@Override
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator() {
		return delegate.getSignatureContainerEntryValidator();
	}

	@Override
	public ISignatureContainerValidator getSignatureContainerValidator() {
		return delegate.getSignatureContainerValidator();
	}

	@Override
	public ISignatureEntryValidator getSignatureEntryValidator() {
		return delegate.getSignatureEntryValidator();
	}

	@Override
	public ITimestampValidator getTimestampValidator() {
		return delegate.getTimestampValidator();
	}

	@Override
	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		// Returns whatever the delegate returns, so the result follows the delegate's own rules
		// for this key.
		return delegate.setAttribute(key, value);
	}

}
