/*
 * Declares what a device offered by a provider must do: report its state, list its credentials and
 * principals through optional filters, and create security applications by type name. It also
 * defines the names of the predefined applications, the state attribute key and the separator for
 * hierarchical access paths.
 */
package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * P ties each device to the provider type that getDeviceProvider returns; DeviceTools.lookupDevice
 * matches devices against the id that IIdentifiable supplies.
 */
public interface IDevice<P extends IDeviceProvider<?>>
		extends IIdentifiable, IAttributeSupport, IAccessSupport,
		INotificationSupport, INoticesSupport {
	/**
	 * The predefined application BKU/EID
	 */
	public static final String APP_EID = "EID";

	/**
	 * The predefined application authentication (signature and key agreement).
	 */
	public static final String APP_AUTHENTICATION = "Authentication";

	/**
	 * The predefined application signature.
	 */
	public static final String APP_SIGNATURE = "Signature";

	/**
	 * The predefined application encryption.
	 */
	public static final String APP_ENCRYPTION = "Encryption";

	/**
	 * The device state
	 */
	public static final Attribute ATTR_STATE = new Attribute("state");

	/**
	 * The separator for hierarchical access paths
	 */
	public static final String SEPARATOR = "/";

	/**
	 * DeviceTools' application factory calls this with the class name of the requested application
	 * type and the thread arguments, after it has turned a missing device into an
	 * ObjectCreationException.
	 */
	public ISecurityApplication createApplication(String applicationTypeName,
			IArgs args) throws ObjectCreationException;

	public P getDeviceProvider();

	@InvocableMethod
	public EnumDeviceState getState();

	/**
	 * The annotation exposes the argument under the name filter and assigns
	 * CommonDevice.CredentialFilterConverter as its converter for invocation.
	 */
	@InvocableMethod
	public Iterator<ICredential> listCredentials(
			@InvocableArgument(name = "filter", converter = CommonDevice.CredentialFilterConverter.class) ICredentialFilter credentialFilter);

	/**
	 * Uses the same pattern as listCredentials, with CommonDevice.PrincipalFilterConverter as the
	 * converter for the filter argument.
	 */
	@InvocableMethod
	public Iterator<IPrincipal> listPrincipals(
			@InvocableArgument(name = "filter", converter = CommonDevice.PrincipalFilterConverter.class) IPrincipalFilter principalFilter);

	public void refresh();

}
