/*
 * Publishes a device provider as a service. basicInit registers converters that turn devices,
 * providers, credentials and principals into IPC objects, then builds a RemoteDeviceProviderImpl
 * over a provider that was either set directly or is looked up by id. Each request names a method
 * and optionally a receiver; invoke resolves that receiver through the IPC scope, falls back to
 * the remote provider, calls the method reflectively with the request arguments and converts the
 * result for the client. configure and serialize read and write the provider id under the same
 * "deviceProvider" attribute.
 */
package de.obvara.security.service.device;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.IPCObjectFromCredentialConverter;
import de.obvara.security.device.common.IPCObjectFromDeviceConverter;
import de.obvara.security.device.common.IPCObjectFromDeviceProviderConverter;
import de.obvara.security.device.common.IPCObjectFromPrincipalConverter;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;
import de.obvara.tools.ipc.IPCScope;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoteDeviceService extends CommonService {

	protected static final String EA_DEVICE_PROVIDER = "deviceProvider";

	/**
	 * The name of the argument that contains the receiver of the request.
	 */
	static public final String ARG_RECEIVER = "_receiver";

	public static final String CONFIG_DEVICE_PROVIDER = "deviceProvider";

	/**
	 * The default value for the device provider
	 */
	public static final String CONFIG_DEVICE_PROVIDER_DEFAULT = "smartcard";

	// the remote interface device provider instance
	private RemoteDeviceProviderImpl remoteDeviceProvider;

	// the id of the device provider to use for remote access
	private String deviceProviderId = CONFIG_DEVICE_PROVIDER_DEFAULT;

	/**
	 * When this provider is set, it is used instead of a lookup by id, so it must be set before
	 * basicInit to take effect.
	 */
	private IDeviceProvider deviceProvider;

	public RemoteDeviceService() {
		super();
	}

	public RemoteDeviceService(IFactory<RemoteDeviceService> factory) {
		super(factory);
	}

	@Override
	protected void basicDestroy() throws ServiceException {
		super.basicDestroy();
	}

	@Override
	protected void basicInit(IServiceConfig config) throws ServiceException {
		super.basicInit(config);
		// The converters are registered before the remote provider exists, so toIPCObject can
		// convert results as soon as requests arrive. If no provider can be found below, init
		// fails with ServiceException.
		ConverterRegistry.get().registerConverter(new IPCObjectFromDeviceProviderConverter());
		ConverterRegistry.get().registerConverter(new IPCObjectFromDeviceConverter());
		ConverterRegistry.get().registerConverter(new IPCObjectFromCredentialConverter());
		ConverterRegistry.get().registerConverter(new IPCObjectFromPrincipalConverter());

		this.remoteDeviceProvider = createRemoteDeviceProvider();
	}

	/**
	 * @see Component#configure(IElement)
	 */
	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		// The current id serves as the default, so a config element without the attribute keeps
		// "smartcard" or whatever id was set earlier.
		setDeviceProviderId(ElementTools.getString(config,
				CONFIG_DEVICE_PROVIDER, getDeviceProviderId()));
	}

	protected IDeviceProvider createDeviceProvider() throws ServiceException {
		if (getDeviceProvider() != null) {
			return getDeviceProvider();
		}
		String id = getDeviceProviderId();
		// For example, an id set to "" through setDeviceProviderId resolves to "smartcard" here.
		if (StringTools.isEmpty(id)) {
			// not defaulted from config, do it here
			id = CONFIG_DEVICE_PROVIDER_DEFAULT;
		}
		try {
			IDeviceProvider result = DeviceTools.toDeviceProvider(id);
			// A null lookup result and an ObjectCreationException both end as ServiceException, so
			// basicInit cannot complete without a provider.
			if (result == null) {
				throw new ServiceException("device provider " + id
						+ " not found");
			}
			return result;
		} catch (ObjectCreationException e) {
			throw new ServiceException(e);
		}
	}

	protected RemoteDeviceProviderImpl createRemoteDeviceProvider()
			throws ServiceException {
		RemoteDeviceProviderImpl impl = new RemoteDeviceProviderImpl();
		impl.setDeviceProvider(createDeviceProvider());
		return impl;
	}

	public IDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	public String getDeviceProviderId() {
		return this.deviceProviderId;
	}

	public RemoteDeviceProviderImpl getRemoteDeviceProvider() {
		return this.remoteDeviceProvider;
	}

	@Override
	public void invoke(IServiceRequest request, IServiceResponse response)
			throws ServiceException {
		IArgs args = request.getArgs();
		prepareArgsInvoke(args);
		try {
			Object receiver = args.get(ARG_RECEIVER);
			// A plain string receiver is wrapped as a handle id before resolution. With no
			// receiver, the call goes to the remote device provider. A value that is still an
			// IPCHandle after resolution could not be resolved and is rejected with a message that
			// the connection has expired.
			if (receiver instanceof String) {
				receiver = new IPCHandle((String) receiver, null);
			}
			receiver = IPCScope.get().resolveValue(receiver);
			if (receiver == null) {
				receiver = getRemoteDeviceProvider();
			}
			String name = request.getName();
			if (receiver instanceof IPCHandle) {
				throw new ServiceException("Die Gültigkeit der Verbindung ist abgelaufen");
			}
			// The whole IArgs is passed as the single argument, which is the form the basicInvoke
			// methods in this package read as args[0].
			Object result = ObjectTools.invoke(receiver, name,
					new Object[] { request.getArgs() });
			response.setValue(toIPCObject(result));
		} catch (MethodException e) {
			// The cause of a MethodException is preferred, so the client sees the failure of the
			// invoked method itself rather than the reflection wrapper.
			Throwable e1 = e.getCause() == null ? e : e.getCause();
			throw new ServiceException(e1);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The value as it is handed to a client: objects with a converter to {@link IPCObject} (also
	 * in a list or an iterator, answered as a list) as that, e.g. a device as the handle a later
	 * request names as its receiver.
	 */
	protected Object toIPCObject(Object value) throws Exception {
		// Iterators are drained and lists are converted element by element, recursively; for
		// example, an iterator over two devices becomes a two-element list of their IPC objects.
		// Values without a registered converter, and null, pass through unchanged.
		if (value instanceof Iterator) {
			value = ListTools.toList((Iterator<?>) value);
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<>();
			for (Object element : (List<?>) value) {
				result.add(toIPCObject(element));
			}
			return result;
		}
		IConverter converter = value == null ? null : ConverterRegistry.get().lookup(value.getClass(), IPCObject.class);
		return converter == null ? value : converter.convert(value);
	}

	/**
	 * @see CommonService#serialize(IElement)
	 */
	@Override
	public void serialize(IElement config) throws ElementSerializationException {
		super.serialize(config);
		// Written under the same attribute that configure reads, so a serialized config restores
		// the same provider id.
		config.setAttributeValue(CONFIG_DEVICE_PROVIDER, getDeviceProviderId());
	}

	/**
	 * @param deviceProvider
	 *            the deviceProvider to set
	 */
	public void setDeviceProvider(IDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	public void setDeviceProviderId(String deviceProviderId) {
		this.deviceProviderId = deviceProviderId;
	}

}
