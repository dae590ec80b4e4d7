/*
 * Presents a wrapped application as hosted by another device: almost every call is forwarded to
 * the wrapped application. Only the device and a dispose flag belong to the wrapper itself.
 * Disposing the wrapper disposes the wrapped application, and the wrapper counts as disposed when
 * either one is disposed.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

/**
 * An {@link ISecurityApplication} that hands every call on to a wrapped
 * application, seen as hosted by another device.
 */
public abstract class DelegatingSecurityApplication<T extends ISecurityApplication>
		implements ISecurityApplication {

	/**
	 * getDevice reports this device, not the wrapped application's device.
	 */
	private final IDevice device;

	private final T wrapped;

	private boolean disposed = false;

	protected DelegatingSecurityApplication(IDevice device, T wrapped) {
		super();
		this.device = device;
		this.wrapped = wrapped;
	}

	@Override
	public void authenticate() throws SecurityApplicationException {
		// Fails once either the wrapper or the wrapped application is disposed, because isDisposed
		// combines both.
		checkDispose();
		getWrapped().authenticate();
	}

	protected void checkDispose() throws SecurityApplicationException {
		if (isDisposed()) {
			throw new SecurityApplicationException("security application disposed"); //$NON-NLS-1$
		}
	}

	@Override
	public void deauthenticate() throws SecurityApplicationException {
		// Unlike authenticate, this makes no dispose check before forwarding.
		getWrapped().deauthenticate();
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		// The flag is set before forwarding, so repeated calls to this wrapper pass the dispose on
		// only once.
		disposed = true;
		getWrapped().dispose();
	}

	@Override
	public String getAuthenticationPrompt() {
		return getWrapped().getAuthenticationPrompt();
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	@Override
	public String getIconName() {
		return getWrapped().getIconName();
	}

	@Override
	public String getLabel() {
		return getWrapped().getLabel();
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		return getWrapped().getPasswordProvider();
	}

	@Override
	public int getRestrictionCount() {
		return getWrapped().getRestrictionCount();
	}

	@Override
	public int getRestrictionTime() {
		return getWrapped().getRestrictionTime();
	}

	@Override
	public int getUseCount() {
		return getWrapped().getUseCount();
	}

	public T getWrapped() {
		return wrapped;
	}

	@Override
	public boolean isBatchMode() {
		return getWrapped().isBatchMode();
	}

	@Override
	public boolean isDisposed() {
		// True as soon as either side is disposed, even if only the wrapped application was
		// disposed directly.
		return disposed || getWrapped().isDisposed();
	}

	@Override
	public boolean isValid() {
		// After the wrapper is disposed it is invalid, whatever the wrapped application reports.
		return !disposed && getWrapped().isValid();
	}

	@Override
	public void setAuthenticationPin(Secret pin) {
		getWrapped().setAuthenticationPin(pin);
	}

	@Override
	public void setAuthenticationPrompt(String prompt) {
		getWrapped().setAuthenticationPrompt(prompt);
	}

	@Override
	public void setBatchMode(boolean batchMode) {
		getWrapped().setBatchMode(batchMode);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		getWrapped().setPasswordProvider(passwordProvider);
	}

	@Override
	public void setRestrictionCount(int count) {
		getWrapped().setRestrictionCount(count);
	}

	@Override
	public void setRestrictionTime(int timeout) {
		getWrapped().setRestrictionTime(timeout);
	}

	@Override
	public String toString() {
		// String.valueOf yields "null" when nothing is wrapped, instead of throwing.
		return String.valueOf(getWrapped());
	}

}
