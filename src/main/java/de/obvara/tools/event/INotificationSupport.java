package de.obvara.tools.event;

/**
 * An object that sends events to registered listeners.
 */
public interface INotificationSupport {

	/**
	 * The type may be declared for a superclass of T, as ALWAYS is.
	 */
	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener);

	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener);

}
