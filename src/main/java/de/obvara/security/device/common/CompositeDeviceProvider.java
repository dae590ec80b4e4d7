/*
 * Aggregates other device providers into one: device listings, security application descriptors
 * and provider lookups are gathered from the registered providers in list order. The list is
 * re-sorted by descending priority on each registration. Reads take a snapshot under lock and
 * query the providers outside it. A single listener forwards AttributeChangedEvents from the
 * providers to this composite's own listeners; it is attached only while this composite has
 * listeners, through the notification dependency hooks and registerDeviceProvider. createInstance
 * creates nothing and only looks up an existing device by id.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceProviderRegistry;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CompositeDeviceProvider<T extends IDevice<?>> extends
        AbstractDeviceProvider<T> implements IDeviceProviderRegistry, IFactory<T> {

    /**
     * Kept in descending priority order; reads and registration go through lock.
     */
    private final List<IDeviceProvider> deviceProviders = new ArrayList<IDeviceProvider>();

    @SuppressWarnings("rawtypes")
    private final INotificationListener<AttributeChangedEvent> listenAttributeChange = new INotificationListener<AttributeChangedEvent>() {
        @Override
        public void handleEvent(AttributeChangedEvent event) {
            onAttributeChange(event);
        }
    };

    /**
     * Acquired only inside lock, around the add and remove on the provider list.
     */
    private final Object DEVICE_PROVIDER_WRITELOCK = new Object();

    public CompositeDeviceProvider() {
        this("composite");
    }

    /**
     * Create a new {@link CompositeDeviceProvider} with an id.
     * 
     * @param id
     *            The id to use.
     */
    public CompositeDeviceProvider(String id) {
        super();
        setId(id);
    }

    @Override
    protected void addNotificationDependencies() {
        super.addNotificationDependencies();
        // Listeners are attached while walking a copy, so the loop never iterates the live list
        // while calling into providers.
        List<IDeviceProvider> deviceProvidersCopy = new ArrayList<IDeviceProvider>(
                deviceProviders);
        for (IDeviceProvider provider : deviceProvidersCopy) {
            provider.addNotificationListener(AttributeChangedEvent.ID,
                    listenAttributeChange);
        }
    }

    /**
     * Look up the {@link IDevice} with the given id.
     */
    @Override
    public T createInstance(IArgs args) throws ObjectCreationException {
        // An id is required; without it the call fails, and with it DeviceTools.lookupDevice
        // searches this composite and may return null when no provider knows the id.
        String id = ArgTools.getString(args, "id", null); //$NON-NLS-1$
        if (id == null) {
            throw new ObjectCreationException("Missing argument id"); //$NON-NLS-1$
        }
        return DeviceTools.lookupDevice(this, id);
    }

    @Override
    public IDeviceProvider[] getDeviceProviders() {
        synchronized (lock) {
            // Returns a fresh array, so callers cannot change the registry through it.
            return deviceProviders.toArray(new IDeviceProvider[deviceProviders
                    .size()]);
        }
    }

    @SuppressWarnings("rawtypes")
    public Class getResultType() {
        return IDevice.class;
    }

    /**
     * List all devices found by all providers.
     */
    @Override
    public Iterator<T> listDevices(IDeviceFilter filter) {
        List<T> result = new ArrayList<T>();
        List<IDeviceProvider> providers;
        synchronized (lock) {
            // Snapshot under lock; providers are then queried without holding it.
            providers = new ArrayList<IDeviceProvider>(deviceProviders);
        }
        // Results are concatenated in priority order, so devices of higher-priority providers come
        // first; each provider gets the same filter.
        for (IDeviceProvider provider : providers) {
            for (T credential : (Iterable<T>) (Iterable) IterableTools.in(provider.listDevices(filter))) {
                result.add(credential);
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
        List<ISecurityApplicationDescriptor> result = new ArrayList<ISecurityApplicationDescriptor>();
        List<IDeviceProvider> providers;
        synchronized (lock) {
            providers = new ArrayList<IDeviceProvider>(deviceProviders);
        }
        for (IDeviceProvider provider : providers) {
            for (ISecurityApplicationDescriptor credential : (Iterable<ISecurityApplicationDescriptor>) (Iterable) IterableTools
                    .in(provider.listSecurityApplicationDescriptors())) {
                result.add(credential);
            }
        }
        return result.iterator();
    }

    /**
     * Lookup a contained {@link IDeviceProvider} by id. Returns null if no
     * provider is found.
     */
    @Override
    public IDeviceProvider lookupDeviceProvider(String id) {
        List<IDeviceProvider> providers;
        synchronized (lock) {
            providers = new ArrayList<IDeviceProvider>(deviceProviders);
        }
        for (IDeviceProvider provider : providers) {
            // A null id throws NullPointerException; if two providers share an id, the one earlier
            // in priority order wins.
            if (id.equals(provider.getId())) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Events are re-fired unchanged, so their source is still the originating provider.
     */
    protected void onAttributeChange(AttributeChangedEvent event) {
        triggerEvent(event);
    }

    /**
     * Adds a device provider to the existing ones.
     * 
     * @param provider
     *            The {@link IDeviceProvider} to add
     */
    @Override
    public void registerDeviceProvider(IDeviceProvider provider) {
        synchronized (lock) {
            // Registering a provider already present (by equals) does nothing, neither adding it
            // twice nor re-sorting.
            if (!deviceProviders.contains(provider)) {
                synchronized (DEVICE_PROVIDER_WRITELOCK) {
                    deviceProviders.add(provider);
                }
                // forward provider events only while someone listens to us
                if (!getEventDispatcher().isEmpty()) {
                    provider.addNotificationListener(
                            AttributeChangedEvent.ID, listenAttributeChange);
                }
                // Sorting after every add keeps the list ordered for listing and lookup.
                sortDeviceProvidersByPriority();
            }
        }
    }

    @Override
    protected void removeNotificationDependencies() {
        super.removeNotificationDependencies();
        List<IDeviceProvider> deviceProvidersCopy = new ArrayList<IDeviceProvider>(
                deviceProviders);
        for (IDeviceProvider provider : deviceProvidersCopy) {
            provider.removeNotificationListener(AttributeChangedEvent.ID,
                    listenAttributeChange);
        }
    }

    /**
     * Sort the provider list by their priority. Provider with highest
     * priority would be first in list.
     */
    private void sortDeviceProvidersByPriority() {
        if (deviceProviders.size() < 2) {
            return;
        }
        // Collections.sort is stable, so providers with equal priority keep their registration
        // order.
        Collections.sort(deviceProviders, new Comparator<IDeviceProvider>() {
            @Override
            public int compare(IDeviceProvider provider1,
                    IDeviceProvider provider2) {
                // Providers that are not CommonDeviceProvider count as priority 0: priorities 5, a
                // plain provider and -2 sort as 5, the plain provider, then -2.
                int prio1 = 0;
                int prio2 = 0;

                if (provider1 instanceof CommonDeviceProvider) {
                    prio1 = ((CommonDeviceProvider) provider1).getPriority();
                }

                if (provider2 instanceof CommonDeviceProvider) {
                    prio2 = ((CommonDeviceProvider) provider2).getPriority();
                }

                // Negating the ascending comparison puts higher priority first; Integer.compare
                // returns only -1, 0 or 1, so the negation cannot overflow.
                return -1 * Integer.compare(prio1, prio2);
            }
        });
    }

    /**
     * Remove a contained {@link IDeviceProvider}.
     */
    @Override
    public void unregisterDeviceProvider(IDeviceProvider provider) {
        synchronized (lock) {
            // The forwarding listener is detached before the provider leaves the list; removal
            // keeps the remaining order, so no re-sort is needed.
            provider.removeNotificationListener(AttributeChangedEvent.ID,
                    listenAttributeChange);
            synchronized (DEVICE_PROVIDER_WRITELOCK) {
                deviceProviders.remove(provider);
            }
        }
    }

}
