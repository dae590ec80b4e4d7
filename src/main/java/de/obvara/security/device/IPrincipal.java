package de.obvara.security.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;

/**
 * A common security identity descriptor. It will provide the infrastructure to
 * support gui interaction and allow the target security applications to access
 * the technical internal data.
 */
public interface IPrincipal
		extends IAttributeSupport, INotificationSupport, INoticesSupport {

	public IDevice<?> getDevice();

	/**
	 * Return whether the principal can be supported by the application that is
	 * specified by name.
	 */
	public boolean supportsApplication(String applicationId)
			throws SecurityApplicationException;

}
