/*
 * Turns the modules in the shared module registry into devices, one per slot, and declares the
 * signer and authenticator applications those devices offer. updateDevices clears the current
 * devices and then handles each descriptor: it reuses the module already created for it, or
 * creates and initializes one, and registers a device for each slot the module reports. When a
 * module is first initialized, a listener is added to the registry. That listener finalises the
 * module and resets the descriptor once the descriptor leaves the registry. A failure for one slot
 * or module is logged and the loop continues with the rest.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pkcs11.common.IPKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.common.StandardPKCS11ModuleRegistry;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Module;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Factory for creation of PKCS11 Devices.
 */
public class PKCS11DeviceProvider extends
		CommonDeviceProvider<PKCS11Device, PKCS11DeviceProvider.PKCS11DeviceParams> {

	/**
	 * Finalizes the module of a descriptor once that descriptor is replaced
	 * or removed in the registry.
	 */
	private static class ModuleFinalizer extends AttributeChangeListener {
		/**
		 * The descriptor whose module this listener owns; events about other descriptors are
		 * ignored.
		 */
		private final ModuleDescriptor descriptor;

		public ModuleFinalizer(ModuleDescriptor descriptor) {
			super(StandardPKCS11ModuleRegistry.ATTR_DESCRIPTOR);
			this.descriptor = descriptor;
		}

		protected void finalise(ModuleDescriptor descriptor) {
			PKCS11Module module = descriptor.getModule();
			if (module == null) {
				return;
			}
			try {
				module.finalise();
			} catch (PKCS11Exception e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
			// Resetting lets a later createModule on this descriptor build a fresh module instead
			// of throwing IllegalStateException.
			descriptor.reset();
		}

		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			// Identity check on the old value: the listener fires whenever this descriptor is the
			// old value. That happens when it is unregistered or when its name is registered
			// again, even with the same descriptor object.
			if (event.getOldValue() == descriptor) {
				finalise(descriptor);
				// The listener removes itself after finalising, so each one acts at most once.
				unregister((INotificationSupport) event.getSource());
			}
		}

		protected void unregister(INotificationSupport source) {
			source.removeNotificationListener(AttributeChangedEvent.ID, this);
		}
	}

	/**
	 * Parameters for creating a device from a slot. Attribute access is delegated to the slot, so
	 * the slot must be set before any attribute call.
	 */
	protected class PKCS11DeviceParams extends DeviceParams {
		private PKCS11Slot slot;

		protected PKCS11DeviceParams() {
			super(PKCS11DeviceProvider.this);
		}

		@Override
		public Object getAttribute(Object key) {
			return getSlot().getAttribute(key);
		}

		public PKCS11Slot getSlot() {
			return slot;
		}

		@Override
		public Object removeAttribute(Object key) {
			return getSlot().removeAttribute(key);
		}

		@Override
		public Object setAttribute(Object key, Object value) {
			return getSlot().setAttribute(key, value);
		}

		public void setSlot(PKCS11Slot slot) {
			this.slot = slot;
		}
	}

	/**
	 * @category ArgumentConstant
	 */
	public static final String ARG_MODULENAME = "moduleName";

	/**
	 * @category ArgumentConstant
	 */
	public static final String ARG_SLOTID = "slotID";

	/**
	 * @category YALF
	 */
	private static final ILogger Log = PACKAGE.Log;

	protected static PKCS11Module basicCreateModule(ModuleDescriptor descriptor)
			throws IOException, PKCS11Exception {
		// descriptor.createModule throws if a module already exists, so callers should go through
		// createModule below, which reuses an existing module.
		PKCS11Module module = descriptor.createModule();
		boolean initialized = false;
		try {
			module.initialize();
			initialized = true;
		} finally {
			// If initialization throws, the descriptor is reset so a later attempt can create a
			// new module; the exception still propagates to the caller.
			if (!initialized) {
				descriptor.reset();
			}
		}
		// The finalizer is attached only after successful initialization, and only when the
		// registry supports notifications; otherwise this provider never finalises the module.
		if (getModuleRegistry() instanceof INotificationSupport) {
			((INotificationSupport) getModuleRegistry())
					.addNotificationListener(AttributeChangedEvent.ID,
							new ModuleFinalizer(descriptor));
		}
		return module;
	}

	protected static PKCS11Module createModule(ModuleDescriptor descriptor)
			throws IOException, PKCS11Exception {
		PKCS11Module module = descriptor.getModule();
		if (module == null) {
			module = basicCreateModule(descriptor);
		}
		return module;
	}

	protected static IPKCS11ModuleRegistry getModuleRegistry() {
		return PKCS11ModuleRegistry.get();
	}

	public PKCS11DeviceProvider() {
		super("pkcs11");
	}

	@Override
	protected PKCS11Device basicCreateDevice(PKCS11DeviceParams params) {
		PKCS11Slot slot = params.getSlot();
		// The device id is the descriptor name, a colon and the slot id; for example, name "token"
		// and slot 2 give "token:2". ModuleDescriptor.get creates a descriptor from the module
		// name when none is attached to the module.
		String id = (ModuleDescriptor.get(slot.getModule()).getName()) + ":"
				+ slot.getId();
		PKCS11Device device = new PKCS11Device(this, params.getSlot(), id);
		try {
			// Each device is configured from the provider configuration's "default" element; a
			// configuration error is logged and the device is still returned.
			if (getConfiguration() != null) {
				IElement config = getConfiguration().element("default");
				if (config != null) {
					device.configure(config);
				}
			}
		} catch (ConfigurationException e) {
			Log.log(Level.WARN, "configuration failed", e);
		}
		return device;
	}

	public PKCS11Device createDevice(PKCS11Slot slot)
			throws ObjectCreationException {
		PKCS11DeviceParams params = new PKCS11DeviceParams();
		params.setSlot(slot);
		return createDevice(params);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> factories) {
		super.declareSecurityApplicationDescriptors(factories);
		// signer
		CommonSecurityApplicationDescriptor signerDescriptor = new CommonSecurityApplicationDescriptor();
		signerDescriptor.setProvider(this);
		signerDescriptor.setPolicy(new CommonSignerPolicy());
		signerDescriptor.setType(ISigner.class);
		factories.add(signerDescriptor);

		// authenticator
		CommonSecurityApplicationDescriptor authenticatorDescriptor = new CommonSecurityApplicationDescriptor();
		authenticatorDescriptor.setProvider(this);
		authenticatorDescriptor.setPolicy(new NoPolicy());
		authenticatorDescriptor.setType(IAuthenticator.class);
		factories.add(authenticatorDescriptor);
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// Registers this provider with the global device provider registry once the container has
		// constructed it.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	@Override
	protected void updateDevices() {
		super.updateDevices();
		basicClearDevices();
		// Descriptors are handled one at a time: an IOException from loading, or a PKCS11Exception
		// from initialization or slot listing, is logged and the next descriptor is tried.
		for (ModuleDescriptor descriptor : getModuleRegistry().getModules()) {
			PKCS11Module module;
			try {
				module = createModule(descriptor);
				for (PKCS11Slot slot : module.getSlotList()) {
					try {
						// A slot whose device cannot be created is logged and skipped, and the
						// other slots of the module are still registered.
						basicRegisterDevice(createDevice(slot));
					} catch (ObjectCreationException e) {
						Log.log(Level.WARN, "can't create device for slot "
								+ slot.getId() + " in module "
								+ descriptor.getModulePath(), e);
					}
				}
			} catch (IOException e) {
				Log.log(Level.WARN,
						"can't load module " + descriptor.getModulePath(), e);
			} catch (PKCS11Exception e) {
				Log.log(Level.WARN, "can't get slot list of module "
						+ descriptor.getModulePath(), e);
			}
		}
	}
}
