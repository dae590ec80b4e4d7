package de.obvara.security.app;

import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.crypto.Secret;

/**
 * An application hosted by a security device (signer, decryptor, authenticator ...).
 * <p>
 * The application must be authenticated before use; the device may restrict the
 * use by count and time after an authentication.
 */
public interface ISecurityApplication extends IDisposable {

	public void authenticate() throws SecurityApplicationException;

	public void deauthenticate() throws SecurityApplicationException;

	public String getAuthenticationPrompt();

	public IDevice getDevice();

	public String getIconName();

	public String getLabel();

	public IPasswordProvider getPasswordProvider();

	/**
	 * @return The number of uses permitted after an authentication, -1 for no limit.
	 */
	public int getRestrictionCount();

	/**
	 * @return The time in milliseconds an authentication lasts, -1 for no limit.
	 */
	public int getRestrictionTime();

	public int getUseCount();

	public boolean isBatchMode();

	/**
	 * In the common implementations a disposed application stays disposed and refuses
	 * authentication.
	 */
	public boolean isDisposed();

	public boolean isValid();

	public void setAuthenticationPin(Secret pin);

	public void setAuthenticationPrompt(String prompt);

	public void setBatchMode(boolean batchMode);

	public void setPasswordProvider(IPasswordProvider passwordProvider);

	/**
	 * Same convention as getRestrictionCount: -1 allows unlimited uses after an authentication.
	 */
	public void setRestrictionCount(int count);

	/**
	 * Timeout in milliseconds, -1 for no limit, as returned by getRestrictionTime.
	 */
	public void setRestrictionTime(int timeout);

}
