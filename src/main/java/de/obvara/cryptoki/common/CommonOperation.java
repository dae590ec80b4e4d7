package de.obvara.cryptoki.common;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.cryptoki.api.IOperation;
import de.obvara.cryptoki.api.ISession;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;

/**
 * A generic base implementation for {@link IOperation} instances.
 * <p>
 * Provide a generic implementation for method 'end'.
 * <p>
 * Note: methods getAttribute(), setAttribute() and removeAttribute() are
 * reserved to provide crypto service specific context information. Do not use
 * them.
 */
public abstract class CommonOperation implements IOperation {

	private final AttributeMap attributes = new AttributeMap();
	private final CommonSession session;
	private char[] contextLogin;

	protected CommonOperation(CommonSession session) {
		this.session = session;
	}

	/**
	 * Answer the attached {@link CommonSession}.
	 * 
	 * @return The attached {@link CommonSession}.
	 */
	protected CommonSession basicGetSession() {
		return session;
	}

	/**
	 * Begin this operation by registering it at its session.
	 * 
	 * @throws CryptokiException
	 */
	protected void begin() throws CryptokiException {
		basicGetSession().beginOperation(this);
	}

	/*
	 * @see IOperation#end()
	 */
	@Override
	public void end() throws CryptokiException {
		// This only detaches the operation from its session if it is still the current one; it
		// does not release any token state.
		basicGetSession().endOperation(this);
	}

	/*
	 * @see IOperation#getAttribute(Object)
	 */
	@Override
	final public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/*
	 * @see IOperation#getContextLogin()
	 */
	@Override
	public char[] getContextLogin() {
		return contextLogin;
	}

	/**
	 * This returns the same array as getContextLogin.
	 */
	protected char[] getContextPin() {
		return contextLogin;
	}

	/**
	 * Delegate
	 * 
	 * @return The {@link ICryptoki} used.
	 */
	protected ICryptoki getCryptoki() {
		return getSession().getCryptoki();
	}

	/**
	 * If there is a context login value defined, or else a login stored at the
	 * slot, return it as a password provider.
	 * 
	 * @return A passwordSource or <code>null</code>.
	 */
	protected IPasswordProvider getPasswordProvider() {
		char[] pin = getContextLogin();
		if (pin == null) {
			// A PIN set on this operation takes priority over the login stored at the slot by
			// loginUser or loginSO.
			pin = getSession().getSlot().getLogin();
		}
		if (pin == null) {
			return null;
		}
		// The provider wraps the same array the slot or operation holds.
		return new ConstantPasswordProvider(pin);
	}

	/*
	 * @see IOperation#getSession()
	 */
	@Override
	public ISession getSession() {
		return session;
	}

	/*
	 * Remove a context specific attribute.
	 */
	final public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/*
	 * @see IOperation#setAttribute(Object, Object)
	 */
	@Override
	final public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/*
	 * @see IOperation#setContextLogin(char[])
	 */
	@Override
	public void setContextLogin(char[] pin) {
		contextLogin = pin;
	}

}
