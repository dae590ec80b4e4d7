package de.obvara.security.app.common;

import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseException;

/**
 * The common base for {@link ISecurityApplication} implementations.
 * <p>
 * It keeps the device, the dispose state and the license account every use of the
 * application is charged to ({@link #withdraw()}).
 */
public abstract class CommonSecurityApplication implements ISecurityApplication {

	private final IDevice device;

	private boolean disposed = false;

	private ILicenseAccount licenseAccount;

	protected CommonSecurityApplication(IDevice device) {
		super();
		this.device = device;
	}

	@Override
	public void authenticate() throws SecurityApplicationException {
		// A disposed application refuses authentication before the device is touched.
		checkDispose();
		try {
			// Only an AuthenticationException goes to the hook; any other
			// SecurityApplicationException propagates unchanged.
			basicAuthenticate();
		} catch (AuthenticationException e) {
			handleAuthenticationFailed(e);
		}
	}

	/**
	 * Perform the authentication on the device. Does nothing by default.
	 */
	protected void basicAuthenticate() throws SecurityApplicationException {
	}

	/**
	 * Release the resources held by the application.
	 */
	protected void basicDispose() {
	}

	/**
	 * @throws SecurityApplicationException
	 *             if the application is already disposed.
	 */
	protected void checkDispose() throws SecurityApplicationException {
		if (isDisposed()) {
			throw new SecurityApplicationException("security application disposed"); //$NON-NLS-1$
		}
	}

	/**
	 * Does nothing by default; unlike authenticate it does not check the dispose state.
	 */
	@Override
	public void deauthenticate() throws SecurityApplicationException {
	}

	@Override
	public void dispose() {
		// A repeated dispose returns here, so basicDispose runs at most once.
		if (disposed) {
			return;
		}
		// Set before basicDispose, so a reentrant or failing basicDispose is not run a second
		// time.
		disposed = true;
		basicDispose();
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	@Override
	public String getIconName() {
		return "icons/security/application"; //$NON-NLS-1$
	}

	/**
	 * @return The name of the application; its class name by default.
	 */
	@Override
	public String getLabel() {
		return getClass().getSimpleName();
	}

	public ILicenseAccount getLicenseAccount() {
		return licenseAccount;
	}

	/**
	 * Hook for a failed authentication; rethrows the exception by default.
	 */
	protected void handleAuthenticationFailed(
			AuthenticationException authenticationException)
			throws AuthenticationException {
		throw authenticationException;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	public void setLicenseAccount(ILicenseAccount licenseAccount) {
		this.licenseAccount = licenseAccount;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Charge one use of this application to its license account. An application
	 * without a license account is not metered.
	 *
	 * @throws LicenseException
	 *             The account refuses the use.
	 */
	protected void withdraw() throws LicenseException {
		// Without an account uses are not metered; each call charges exactly one use.
		if (licenseAccount != null) {
			licenseAccount.withdraw(1);
		}
	}

}
