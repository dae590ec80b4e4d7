package com.rentatix.batch.common;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A generic view for an table element.
 * 
 */
abstract public class BatchElementView implements IPresentationSupport,
		INotificationSupport {

    private Object element;

    private EventDispatcher dispatcher = new EventDispatcher(this);

    /**
     * Forwards attribute changes of the wrapped element to the onElementChange hook in subclasses.
     */
    private INotificationListener listenElementChange = new INotificationListener() {
        public void handleEvent(Event event) {
            AttributeChangedEvent changeEvent = (AttributeChangedEvent) event;
            onElementChange(changeEvent);
        }
    };

    /**
     * Create a view for element.
     * 
     * @param element
     */
    public BatchElementView(Object element) {
        super();
        this.element = element;
        // Only elements that support notification are observed; any other element gives a static
        // view that never calls onElementChange.
        if (element instanceof INotificationSupport) {
            ((INotificationSupport) element).addNotificationListener(
                    AttributeChangedEvent.ID, listenElementChange);
        }
    }

    /**
     * Listens only for AttributeChangedEvent, which triggerChanged sends with this view as the
     * source.
     */
    public void addChangeListener(INotificationListener l) {
        dispatcher.addNotificationListener(AttributeChangedEvent.ID, l);
    }

    public void addNotificationListener(EventType type, INotificationListener l) {
        dispatcher.addNotificationListener(type, l);
    }
    
    /**
     * Falls back through getTip to getLabel, so a subclass that overrides only getLabel supplies
     * all three texts.
     */
    public String getDescription() {
        return getTip();
    }

    public Object getElement() {
        return element;
    }

    /**
     * A unique {@link String} identifying the associated element in the
     * {@link IconFactory}.
     * 
     */
    public String getIconName() {
        // Null means the element has no icon; subclasses override this to name one.
        return null;
    }

    /**
     * A localized, short label describing the element. Usually a compact
     * representation of the elements name. Not necessarily equal to the
     * elements name.
     * 
     */
    public String getLabel() {
        return "";
    }

    /**
     * A localized, descriptive text suitable as a tooltip. Not necessarily
     * equal to the elements description.
     * 
     */
    public String getTip() {
        return getLabel();
    }

    /**
     * A hook called when an {@link AttributeChangedEvent} is received from the
     * managed element.
     * <p>
     * To be overwritten.
     * 
     * @param event
     */
    protected void onElementChange(AttributeChangedEvent event) {
        // nothing here
    }

    /**
     * Must be given the same listener instance that was passed to addChangeListener for the
     * removal to take effect.
     */
    public void removeChangeListener(INotificationListener l) {
        dispatcher.removeNotificationListener(AttributeChangedEvent.ID, l);
    }

    public void removeNotificationListener(EventType type,
            INotificationListener l) {
        dispatcher.removeNotificationListener(type, l);
    }

    /**
     * Create a new {@link AttributeChangedEvent} for attribute and send it to
     * the listeners.
     * 
     * @param attribute
     * @param oldValue
     * @param newValue
     */
    protected void triggerChanged(Object attribute, Object oldValue,
            Object newValue) {
        // The event source is this view, not the wrapped element, so listeners receive the view.
        AttributeChangedEvent event = new AttributeChangedEvent(this, attribute, oldValue, newValue);
        dispatcher.triggerEvent(event);
    }

}
