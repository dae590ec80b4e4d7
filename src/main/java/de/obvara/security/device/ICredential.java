package de.obvara.security.device;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.InvocableMethod;

/**
 * A credential is an element that comes with a device. It makes no sense to add
 * a credential by application code.
 * <p>
 * A credential is typically something that can be used in authentication
 * processes.
 * <p>
 * TODO IInfoSupport? create explicit ICredentialProvider(Filter) to get a
 * plattform neutral way to fill the gui?
 * 
 */
public interface ICredential
		extends IAttributeSupport, INotificationSupport, INoticesSupport {

	public IDevice<?> getDevice();

	@InvocableMethod
	public String getLabel();

	@InvocableMethod
	public String getName();

	/**
	 * Credential that can reset this one, e.g. an unblocking code for a PIN.
	 */
	public ICredential getResettingCredential();

	/**
	 * Remaining attempts before the credential becomes unusable.
	 */
	public int getRetries();

	public boolean isActive();

	@InvocableMethod
	public boolean isChangeable();

	@InvocableMethod
	public boolean isInitializable();

	@InvocableMethod
	public boolean isResettable();

	public boolean isVerifiable();
}
