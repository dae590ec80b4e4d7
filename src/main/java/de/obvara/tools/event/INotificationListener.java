package de.obvara.tools.event;

/**
 * Receives events of the type it was registered for.
 * 
 * @param <T>
 *            the event class received
 */
public interface INotificationListener<T extends Event> {

	/**
	 * Called on the thread that triggers the event, outside the dispatcher's lock.
	 */
	public void handleEvent(T event);

}
