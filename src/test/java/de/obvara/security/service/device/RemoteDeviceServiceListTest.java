package de.obvara.security.service.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceConfig;
import de.obvara.service.common.ServiceRequest;
import de.obvara.service.common.ServiceResponse;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.ipc.IPCHandle;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The remote device service answers "listDevices" with the list of the provider's devices
 * (wrapped for remote access) as handles, a value a client can read, not an iterator; a request
 * naming a handle as its receiver is answered by that device, a stale handle is refused.
 */
class RemoteDeviceServiceListTest {

	@Test
	void listDevicesIsAList() throws Exception {
		// Built directly, without a launched stage; the configuration names the device provider
		// class.
		RemoteDeviceService service = (RemoteDeviceService) new RemoteDeviceServiceFactory().createInstance(Args.create());
		service.configure(ElementTools.parseElement("<service id=\"devices\" deviceProvider=\""
				+ KeystoreDeviceProvider.class.getName() + "\"/>"));
		try {
			service.init(new ServiceConfig("devices", Args.create()));
			ServiceResponse response = new ServiceResponse();
			// The answer must be a List, not an iterator, so a remote client can read it.
			service.invoke(new ServiceRequest("listDevices", Args.create()), response);
			assertTrue(response.getValue() instanceof List, String.valueOf(response.getValue()));
			List<?> devices = (List<?>) response.getValue();
			assertEquals(1, devices.size());
			// Each device is wrapped for remote access and returned as a handle.
			assertTrue(devices.get(0) instanceof IPCHandle, String.valueOf(devices.get(0)));
			// "_receiver" carries the handle id, which routes the request to that device instead
			// of the service.
			service.invoke(new ServiceRequest("getLabel",
					Args.createNamed("_receiver", ((IPCHandle) devices.get(0)).getId())), response);
			assertEquals("unique", response.getValue());
			// An id with no handle behind it is refused with a ServiceException.
			assertThrows(ServiceException.class, () -> service.invoke(
					new ServiceRequest("getLabel", Args.createNamed("_receiver", "stale")), new ServiceResponse()));
		} finally {
			// Unregisters the provider registered under "keystore", so later tests start without
			// it.
			DeviceProviderRegistry.get().unregisterDeviceProvider(
					DeviceProviderRegistry.get().lookupDeviceProvider("keystore"));
		}
	}
}
