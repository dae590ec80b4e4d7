/*
 * An event a preferences node sends about one key, carrying that key with its old and new value; a
 * null new value means the key was removed. The node is the event's source, and getPreferences
 * hands it back typed.
 */
package de.obvara.tools.preferences;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Sent by a preferences node when one of its values changed (a null new value: removed).
 */
public class PreferencesChangeEvent extends Event {

	/**
	 * One shared type for all these events, returned by getEventType.
	 */
	public static final EventType<PreferencesChangeEvent> ID = new EventType<PreferencesChangeEvent>("preferencesChange"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final String key;

	private final String newValue;

	private final String oldValue;

	public PreferencesChangeEvent(IPreferences source, String key, String oldValue, String newValue) {
		super(source);
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public EventType<PreferencesChangeEvent> getEventType() {
		return ID;
	}

	public String getKey() {
		return key;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getOldValue() {
		return oldValue;
	}

	public IPreferences getPreferences() {
		return (IPreferences) getSource();
	}
}
