package de.obvara.tools.tree;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A node of a lazily built tree over model objects. The children are created on first access by
 * {@link #basicCreateChildren()}; while they exist the node is "armed": it listens to the events
 * of its object ({@link #onEvent(Event)}, {@link #onAttributeChanged(AttributeChangedEvent)}).
 * {@link #unlinkChildren()} drops the children (they are rebuilt on the next access) and tells
 * the node's listeners with an {@link AttributeChangedEvent} "children".
 * 
 * @param <T>
 *            the type of the object
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CommonNode<T> implements IPresentationSupport, INotificationSupport {

	// Zero length, so sharing one array among all childless nodes is harmless.
	private static final CommonNode[] NO_CHILDREN = new CommonNode[0];

	/**
	 * The node for the object below the parent: the parent's current child for the object if
	 * there is one, else a new node made by the factory.
	 */
	public static <N extends CommonNode> N getNode(CommonNode parent, CommonNodeFactory<N> factory, Object object) {
		// Matched by identity, not equals. Only children already built are searched, so a parent
		// that has not built them always gets a new node.
		if (parent != null) {
			CommonNode[] current = parent.children;
			if (current != null) {
				for (CommonNode child : current) {
					if (child.getObject() == object) {
						return (N) child;
					}
				}
			}
		}
		return factory.createNode(parent, object);
	}

	private final CommonNode parent;

	private final T object;

	private CommonNode[] children;

	private boolean armed;

	private EventDispatcher dispatcher;

	// Attribute changes go to onAttributeChanged and then, like every event, to onEvent.
	private final INotificationListener objectListener = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			if (event instanceof AttributeChangedEvent) {
				onAttributeChanged((AttributeChangedEvent) event);
			}
			onEvent(event);
		}
	};

	public CommonNode(CommonNode parent, T object) {
		this.parent = parent;
		this.object = object;
	}

	@Override
	public synchronized <E extends Event> void addNotificationListener(EventType<? super E> type,
			INotificationListener<E> listener) {
		// The dispatcher is made on the first listener; until then there is nobody to notify.
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Start listening to the object (called when the children are created).
	 */
	protected void arm() {
		armed = true;
		// Objects without notification support are not listened to, but the node still counts as
		// armed.
		if (object instanceof INotificationSupport) {
			((INotificationSupport) object).addNotificationListener(EventType.ALWAYS, objectListener);
		}
	}

	/**
	 * @return the child nodes of the object; none by default
	 */
	protected CommonNode[] basicCreateChildren() {
		return NO_CHILDREN;
	}

	/**
	 * Stop listening to the object (called when the children are dropped).
	 */
	protected void disarm() {
		armed = false;
		if (object instanceof INotificationSupport) {
			((INotificationSupport) object).removeNotificationListener(EventType.ALWAYS, objectListener);
		}
	}

	/**
	 * Drop the children and stop listening, recursively.
	 */
	public void dispose() {
		CommonNode[] old;
		synchronized (this) {
			// Children are swapped out under the lock and disposed outside it, so child disposal
			// and listener removal never run while this node is locked.
			old = children;
			children = null;
		}
		if (old != null) {
			for (CommonNode child : old) {
				child.dispose();
			}
		}
		if (armed) {
			disarm();
		}
	}

	/**
	 * @return the children, created on first access
	 */
	public CommonNode[] getChildren() {
		boolean arm = false;
		CommonNode[] result;
		synchronized (this) {
			if (children == null) {
				// Built under the lock, so children are created once per build; null counts as no
				// children.
				children = basicCreateChildren();
				if (children == null) {
					children = NO_CHILDREN;
				}
				// Arming happens after the lock is released. A rebuild after unlinkChildren arms
				// again, because unlinking disarmed the node.
				arm = !armed;
			}
			result = children;
		}
		if (arm) {
			arm();
		}
		return result;
	}

	@Override
	public String getDescription() {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getDescription() : null;
	}

	@Override
	public String getIconName() {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getIconName() : null;
	}

	@Override
	public String getLabel() {
		if (object instanceof IPresentationSupport) {
			return ((IPresentationSupport) object).getLabel();
		}
		// A null object gives the label "null".
		return String.valueOf(object);
	}

	public T getObject() {
		return object;
	}

	public CommonNode getParent() {
		return parent;
	}

	@Override
	public String getTip() {
		// Falls back to the description, which is null for objects without presentation support.
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getTip() : getDescription();
	}

	public boolean hasChildren() {
		// Builds the children if needed, and so arms the node.
		return getChildren().length > 0;
	}

	public boolean isArmed() {
		return armed;
	}

	/**
	 * An attribute of the object changed.
	 */
	protected void onAttributeChanged(AttributeChangedEvent event) {
		// nothing by default
	}

	/**
	 * The object sent an event.
	 */
	protected void onEvent(Event event) {
		// nothing by default
	}

	@Override
	public synchronized <E extends Event> void removeNotificationListener(EventType<? super E> type,
			INotificationListener<E> listener) {
		if (dispatcher != null) {
			dispatcher.removeNotificationListener(type, listener);
		}
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Drop the children (rebuilt on next access) and tell the listeners of the node.
	 */
	public void unlinkChildren() {
		CommonNode[] old;
		synchronized (this) {
			old = children;
			children = null;
		}
		if (old != null) {
			for (CommonNode child : old) {
				child.dispose();
			}
		}
		// Unlike dispose, unlinking also tells the node's listeners below.
		if (armed) {
			disarm();
		}
		EventDispatcher d;
		synchronized (this) {
			d = dispatcher;
		}
		if (d != null) {
			// Old children are the old value and null the new one. The event fires even when no
			// children were built.
			d.triggerEvent(new AttributeChangedEvent(this, "children", old, null)); //$NON-NLS-1$
		}
	}
}
