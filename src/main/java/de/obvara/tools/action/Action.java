package de.obvara.tools.action;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessage;

/**
 * Base of actions. Presentation comes from the setters or from the configuration element
 * (attributes "id", "label", "tip", "description", "icon"). Actions are enabled and not checked
 * unless a subclass decides otherwise; {@link #touch()} tells listeners that the presentation or
 * state may have changed.
 */
public class Action implements IAction, IElementConfigurable, INotificationSupport {

	private String description;

	/**
	 * Events from this dispatcher have this action as their source.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private IElement element;

	private String iconName;

	private String id;

	private Object label;

	private final Object owner;

	private Object tip;

	public Action() {
		this(null, null);
	}

	public Action(String id) {
		this(id, null);
	}

	public Action(String id, Object owner) {
		super();
		this.id = id;
		this.owner = owner;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void configure(IElement configuration) throws ConfigurationException {
		// The element is stored even when null. A null configuration leaves every other field
		// unchanged.
		this.element = configuration;
		if (configuration == null) {
			return;
		}
		// A missing attribute keeps the current value, so setters called earlier survive.
		// configure sends no change event.
		String value = configuration.attributeValue("id", null); //$NON-NLS-1$
		if (value != null) {
			id = value;
		}
		value = configuration.attributeValue("label", null); //$NON-NLS-1$
		if (value != null) {
			label = value;
		}
		value = configuration.attributeValue("tip", null); //$NON-NLS-1$
		if (value != null) {
			tip = value;
		}
		value = configuration.attributeValue("description", null); //$NON-NLS-1$
		if (value != null) {
			description = value;
		}
		// "icon" wins; "iconName" is read only as the fallback when "icon" is absent.
		value = configuration.attributeValue("icon", configuration.attributeValue("iconName", null)); //$NON-NLS-1$ //$NON-NLS-2$
		if (value != null) {
			iconName = value;
		}
	}

	@Override
	public String getDescription() {
		return description;
	}

	public IElement getElement() {
		return element;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		// An IMessage is resolved on every read, so the label follows its current text.
		return text(label);
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public String getTip() {
		String text = text(tip);
		// Without a tip the label is used, so this is null only when both are unset.
		return text == null ? getLabel() : text;
	}

	@Override
	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		return true;
	}

	/**
	 * The action's work without call context: does nothing; subclasses override this or
	 * {@link #perform(IFunctorCall)}.
	 */
	public Object perform() {
		return null;
	}

	/**
	 * Calls {@link #perform()}; subclasses do the action's work.
	 */
	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// Subclasses that ignore the call context can override perform() alone.
		return perform();
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void setDescription(String description) {
		this.description = description;
		touch();
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
		touch();
	}

	public void setId(String id) {
		// Unlike the other setters, this sends no change event.
		this.id = id;
	}

	/**
	 * The label: a String or an IMessage (null: none).
	 */
	public void setLabel(Object label) {
		this.label = label;
		touch();
	}

	/**
	 * The tip: a String or an IMessage (null: the label).
	 */
	public void setTip(Object tip) {
		this.tip = tip;
		touch();
	}

	protected String text(Object value) {
		if (value instanceof IMessage) {
			return ((IMessage) value).getString();
		}
		// Any other object is shown via String.valueOf.
		return value == null ? null : String.valueOf(value);
	}

	@Override
	public String toString() {
		return "Action " + id; //$NON-NLS-1$
	}

	/**
	 * Tells the listeners that presentation or state may have changed.
	 */
	public void touch() {
		// Attribute and values are null, so listeners learn only that something may have changed,
		// and must re-read what they show.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, null, null, null));
	}
}
