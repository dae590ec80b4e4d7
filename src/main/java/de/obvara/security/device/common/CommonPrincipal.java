/*
 * Gives a principal a fixed owning device and a required id, a keyed attribute map, a list of
 * notices and an event dispatcher. Adding a notice, clearing the list, or removing a notice that
 * was present each fires an AttributeChangedEvent named "notices" to listeners registered through
 * the dispatcher. Subclasses share the protected lock object and reach the attribute map and
 * dispatcher through protected getters.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CommonPrincipal implements IPrincipal,
        INotificationSupport, IAccessSupport {

    private final AttributeMap attributes = new AttributeMap();

    private final EventDispatcher eventDispatcher = new EventDispatcher(this);

    private final IDevice device;

    private final String id;

    /**
     * Shared with subclasses: CommonX509Principal guards its lazily created certificate and issuer
     * with this same monitor.
     */
    protected final Object lock = new Object();

    private final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * A copy-on-write list lets getNotices hand out the live list and lets readers iterate safely
     * while other threads add or remove notices, at the cost of copying the array on each change.
     */
    private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

    public CommonPrincipal(IDevice device, String id) {
        super();
        this.device = device;
        // The assert is checked only when assertions are enabled at runtime; otherwise a null id
        // is stored without complaint.
        assert id != null;
        this.id = id;
    }

    @Override
    public void addNotice(INotice notice) {
        notices.add(notice);
        // The event is fired after the add, so listeners already see the notice in getNotices; old
        // value null and new value the notice mark an addition.
        triggerEvent(new AttributeChangedEvent(this,
                "notices", null, notice)); //$NON-NLS-1$
    }

    @Override
    public void addNotificationListener(EventType type,
            INotificationListener listener) {
        eventDispatcher.addNotificationListener(type, listener);
    }

    @Override
    public void clearNotices() {
        notices.clear();
        // Null as both old and new value marks a bulk clear rather than a single added or removed
        // notice.
        triggerEvent(new AttributeChangedEvent(this,
                "notices", null, null)); //$NON-NLS-1$
    }

    @Override
    public Object getAttribute(Object key) {
        return attributes.getAttribute(key);
    }

    protected AttributeMap getAttributes() {
        return attributes;
    }

    @Override
    public IDevice getDevice() {
        return device;
    }

    protected EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public String getId() {
        return id;
    }

    @Override
    public List<INotice> getNotices() {
        // Returns the live list, not a copy; changes made through it fire no event.
        return notices;
    }

    public Object getValue(String name) throws FieldException {
        return values.get(name);
    }

    @Override
    public Object removeAttribute(Object key) {
        return attributes.removeAttribute(key);
    }

    @Override
    public boolean removeNotice(INotice notice) {
        // An event fires only if the notice was present (matched by equals); for an absent notice
        // the method returns false silently.
        if (notices.remove(notice)) {
            triggerEvent(new AttributeChangedEvent(this,
                    "notices", notice, null)); //$NON-NLS-1$
            return true;
        }
        return false;
    }

    @Override
    public void removeNotificationListener(EventType type,
            INotificationListener listener) {
        eventDispatcher.removeNotificationListener(type, listener);
    }

    @Override
    public Object setAttribute(Object key, Object value) {
        return attributes.setAttribute(key, value);
    }

    public Object setValue(String name, Object value) throws FieldException {
        return null;
    }

    @Override
    public boolean supportsApplication(String application) {
        // By default every application name is accepted; subclasses narrow this.
        return true;
    }

    protected void triggerEvent(Event event) {
        eventDispatcher.triggerEvent(event);
    }

}
