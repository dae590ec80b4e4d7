package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationMixin;
import de.obvara.tools.reflect.IClassLoaderAccess;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * A common implementation base class for all providers.
 */
public abstract class CommonDeviceProvider<T extends CommonDevice<?>, P extends CommonDeviceProvider.DeviceParams>
        extends AbstractDeviceProvider<T> implements IPresentationSupport,
        IFactory<T> {
    /**
     * Parameter object that identifies a device request. This base keeps no attributes:
     * setAttribute discards the value and getAttribute always returns null, so the default
     * basicLookupDevice finds nothing unless a subclass stores attributes.
     */
    abstract public class DeviceParams implements IAttributeSupport {
        private String id;

        public DeviceParams() {
            super();
        }

        /** For subclasses that name their provider; it is the enclosing instance already. */
        public DeviceParams(CommonDeviceProvider<?, ?> provider) {
            this();
        }

        public DeviceParams(String id) {
            super();
            this.id = id;
        }

        @Override
        public Object getAttribute(Object key) {
            // Always null here, which makes createDevice build a new device on every call unless a
            // subclass overrides this.
            return null;
        }

        public String getId() {
            return id;
        }

        @Override
        public Object removeAttribute(Object key) {
            return null;
        }

        @Override
        public Object setAttribute(Object key, Object value) {
            return null;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Configuration key read by configure; a missing entry keeps the current priority.
     */
    private static final String ARG_PRIORITY = "priority";

    /**
     * Argument name to create an instance with explicit configuration data.
     */
    public static final String ARG_CONFIGURATION = "configuration";

    /**
     * Argument name to create an instance in a given execution context.
     */
    public static final String ARG_CONTEXT = "context";

    /**
     * Argument name to create an instance with a given {@link ClassLoader}.
     */
    public static final String ARG_CLASSLOADER = "classLoader";

    static {
        LicenseProduct licenseProduct = new LicenseProduct();
        licenseProduct.setId("de.obvara.security.device.common"); //$NON-NLS-1$
        licenseProduct.setVersion("7.1.7"); //$NON-NLS-1$
        licenseProduct.install();
    }

    /**
     * Registered devices in registration order. They are guarded by lock in registerDevice,
     * unregisterDevice and listDevices.
     */
    private final List<T> devices = new ArrayList<T>();

    private int priority = 0;

    private final Attribute attrDevice = new Attribute("device"); //$NON-NLS-1$

    private final PresentationMixin presentation = new PresentationMixin(this);

    // Lock for instance creation.
    private final Object lockCreate = new Object();

    public CommonDeviceProvider() {
        super();
        setId(getClass().getName());
    }

    public CommonDeviceProvider(String id) {
        super();
        setId(id);
    }

    /**
     * Clears the list without firing change events and without taking lock; callers must hold lock
     * themselves.
     */
    protected void basicClearDevices() {
        devices.clear();
    }

    /**
     * Create a new {@link IDevice} for the given parameters.
     * 
     * The actual workhorse method for device creation.
     * 
     * @return A new {@link IDevice}.
     * 
     * @throws ObjectCreationException
     *             All kind of errors.
     */
    abstract protected T basicCreateDevice(P params)
            throws ObjectCreationException;

    /**
     * Default factory behaviour refuses creation, so createInstance fails for any id that is not
     * already registered unless a subclass overrides this.
     */
    protected T basicCreateInstance(IArgs args) throws ObjectCreationException {
        throw new ObjectCreationException(
                "can't create new instances with factory " + getClass()); //$NON-NLS-1$
    }

    /**
     * Check for some default attributes and set them accordingly.
     * 
     * @param device
     *            The newly created device.
     * @param args
     *            The creation arguments.
     * 
     * @throws ObjectCreationException
     *             Configuration failed.
     */
    protected void basicCreateInstanceConfig(final T device, IArgs args)
            throws ObjectCreationException {
        // Configuration runs after basicCreateInstanceInit. configure and the property setting
        // come first, then initializeAfterConstruction, then any @PostConstruct method, so those
        // hooks see the configured state.
        try {
            final ClassLoader cl = getClassLoader(args);
            IElement element2 = getConfiguration(args);
            if (element2 != null) {
                if (device instanceof IElementConfigurable) {
                    ((IElementConfigurable) device).configure(element2);
                }
                ElementTools.setProperties(device, element2, cl);
            }
            if (device instanceof IInitializeable) {
                ((IInitializeable) device).initializeAfterConstruction();
            }
            ObjectTools.invokeMethodAnnotatedWith(device, PostConstruct.class);
        } catch (ObjectCreationException e) {
            throw e;
        } catch (Exception e) {
            throw new ObjectCreationException(e);
        }
    }

    /**
     * Check for some supported interfaces for additional initialization.
     * 
     * @param device
     *            The newly created device.
     * @param args
     *            The creation arguments.
     * 
     * @throws ObjectCreationException
     *             Initialization failed.
     */
    protected void basicCreateInstanceInit(final T device, IArgs args)
            throws ObjectCreationException {
        // initializeAfterCreation runs before the context and class loader are set, so it cannot
        // rely on either of them.
        if (device instanceof IInitializeable) {
            ((IInitializeable) device).initializeAfterCreation();
        }
        Object context2 = getContext(args);
        if (context2 != null && device instanceof IContextSupport) {
            try {
                ((IContextSupport) device).setContext(context2);
            } catch (ConfigurationException e) {
                throw new ObjectCreationException(e);
            }
        }
        // This is never null for the devices handled here, because getClassLoader falls back to
        // this provider's own loader.
        final ClassLoader cl = getClassLoader(args);
        if (cl != null && device instanceof IClassLoaderAccess) {
            ((IClassLoaderAccess) device).setClassLoader(cl);
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate while devices are registered or removed. A
     * null filter accepts every device.
     */
    protected Iterator<T> basicListDevices(IDeviceFilter filter) {
        List<T> devicesFiltered = new ArrayList<T>();
        for (T device : devices) {
            if (filter != null && !filter.accept(device)) {
                continue;
            }
            devicesFiltered.add(device);
        }
        return devicesFiltered.iterator();
    }

    /**
     * Lookup an existing device according to the provided parameters.
     * 
     * A subclass may override this method to perform more sophisticated device
     * lookup.
     * 
     * @param params
     *            The device parameters.
     * 
     * @return The device or null.
     */
    protected T basicLookupDevice(P params) {
        // Unchecked cast; whatever createDevice stored under attrDevice is trusted to be a T.
        return (T) params.getAttribute(attrDevice);
    }

    /**
     * Lookup a {@link IDevice} by id.
     * 
     * @param id
     *            The {@link IDevice} id.
     * @return The {@link IDevice} referenced by id or null.
     */
    protected IDevice<?> basicLookupDevice(String id) {
        for (CommonDevice<?> device : devices) {
            // Throws NullPointerException if a registered device has a null id. createInstance
            // only registers devices that have an id.
            if (device.getId().equals(id)) {
                return device;
            }
        }
        return null;
    }

    protected T basicLookupInstance(IArgs args) throws ObjectCreationException {
        String deviceId = getId(args);
        // With no id in args there is no lookup, and createInstance always builds a new instance.
        return (deviceId == null) ? null : DeviceTools.lookupDevice(this,
                deviceId);
    }

    /**
     * Ids are unique in the list: a device with the same id replaces the earlier one, and the new
     * one goes to the end.
     */
    protected void basicRegisterDevice(T device) {
        IDevice<?> existing = basicLookupDevice(device.getId());
        if (existing != null) {
            devices.remove(existing);
        }
        devices.add(device);
    }

    protected void basicUnregisterDevice(T device) {
        devices.remove(device);
    }

    @Override
    public void configure(IElement element) throws ConfigurationException {
        super.configure(element);
        presentation.configure(element);
        // The current priority is the default, so a configuration without "priority" leaves it
        // unchanged.
        setPriority(ElementTools.getInt(element, ARG_PRIORITY, getPriority()));
    }

    protected final T createDevice(P params) throws ObjectCreationException {
        // attrDevice is a per-instance field, so this serialises device creation within this
        // provider only, not across providers.
        synchronized (attrDevice) {
            T device = basicLookupDevice(params);
            if (device == null) {
                device = basicCreateDevice(params);
                // The device is initialised before it is cached in params, so a later lookup never
                // returns an uninitialised device.
                device.init();
                params.setAttribute(attrDevice, device);
            }
            return device;
        }
    }

    /**
     * Look up an existing {@link IDevice} by the id in <code>args</code> or
     * create a new one.
     * <p>
     * A new device is created by {@link #basicCreateInstance(IArgs)},
     * initialized, configured and registered if it has an id.
     */
    @Override
    final public T createInstance(IArgs args) throws ObjectCreationException {
        // Holding lockCreate makes lookup-then-create atomic, so two concurrent calls with the
        // same id do not create two devices.
        synchronized (lockCreate) {
            T device = basicLookupInstance(args);
            if (device != null) {
                return device;
            }
            device = basicCreateInstance(args);
            // Init runs before config; see basicCreateInstanceInit and basicCreateInstanceConfig
            // for why the order matters.
            if (device != null) {
                basicCreateInstanceInit(device, args);
                basicCreateInstanceConfig(device, args);
                // Devices without an id are returned but not tracked, so listDevices never reports
                // them.
                if (device.getId() != null) {
                    registerDevice(device);
                }
            }
            return device;
        }
    }

    protected void declareSecurityApplicationDescriptors(
            List<ISecurityApplicationDescriptor> result) {
    }

    protected ClassLoader getClassLoader(IArgs args) {
        final ClassLoader cl = (ClassLoader) args.get(ARG_CLASSLOADER);
        return (cl == null) ? getClass().getClassLoader() : cl;
    }

    protected IElement getConfiguration(IArgs args) {
        Object value = args.get(ARG_CONFIGURATION);
        // A configuration value that is not an IElement is ignored silently rather than rejected.
        return (value instanceof IElement) ? (IElement) value : null;
    }

    protected Object getContext(IArgs args) {
        return args.get(ARG_CONTEXT);
    }

    @Override
    public String getDescription() {
        return presentation.getDescription();
    }

    @Override
    public String getIconName() {
        return presentation.getIconName();
    }

    /**
     * Get a device id from {@code IArgs}.
     * 
     * It is allowed to have no device id in {@code IArgs}.
     */
    protected String getId(IArgs args) {
        return ArgTools.getString(args, "id", null); //$NON-NLS-1$
    }

    @Override
    public String getLabel() {
        return presentation.getLabel();
    }

    protected String getLogPrefix() {
        return "device provider " + getId(); //$NON-NLS-1$
    }

    /**
     * @return The importance level of the provider. 0 equals a base level. More
     *         important providers have a priority > 0. Less important have a
     *         priority < 0.
     */
    public int getPriority() {
        return priority;
    }

    @SuppressWarnings("rawtypes")
    public Class getResultType() {
        return CommonDevice.class;
    }

    @Override
    public String getTip() {
        return presentation.getTip();
    }

    @Override
    public Iterator<T> listDevices(IDeviceFilter filter) {
        // updateDevices and the snapshot run under the same lock, so a listing never mixes states
        // from a concurrent register or unregister.
        synchronized (lock) {
            updateDevices();
            return basicListDevices(filter);
        }
    }

    /**
     * List the known {@link ISecurityApplicationDescriptor}'s.
     */
    @Override
    public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
        List<ISecurityApplicationDescriptor> result = new ArrayList<ISecurityApplicationDescriptor>();
        declareSecurityApplicationDescriptors(result);
        return result.iterator();
    }

    public void registerDevice(T device) {
        // the provider will be locked to updateDevices
        synchronized (lock) {
            basicRegisterDevice(device);
        }
        // The event fires outside lock, so listeners can call back into the provider without
        // deadlocking. The old value is null even when the device replaced one with the same id.
        triggerEvent(new AttributeChangedEvent(this, "devices", null, device)); //$NON-NLS-1$
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void unregisterDevice(T device) {
        // the provider will be locked to updateDevices
        synchronized (lock) {
            basicUnregisterDevice(device);
        }
        triggerEvent(new AttributeChangedEvent(this, "devices", device, null)); //$NON-NLS-1$
    }

    /**
     * Ensure that devices of this provider are up to date. A subclass may add
     * code to ensure this condition.
     */
    protected void updateDevices() {
    }

}
