package com.rentatix.application.common;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Remembers the last location (a folder, or the file a caller gives) used per use case ("load",
 * "save" ...) and context (a dialog, a wizard, a feature), so file dialogs open where the user
 * went last time. Locations are kept in the preferences.
 */
public class LocatorUseMemory {

	/**
	 * A document attribute naming the context its locator is remembered under; removing it
	 * keeps the document's location out of the memory.
	 */
	public static final Attribute ATTR_LOCATORRECENTCONTEXT = new Attribute(
			LocatorUseMemory.class.getName() + ".recentContext"); //$NON-NLS-1$

	private static final LocatorUseMemory ACTIVE = new LocatorUseMemory();

	public static LocatorUseMemory get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected LocatorUseMemory() {
		super();
	}

	protected String getKey(String usecase, String context) {
		// Context "export" and use case "save" give "export.save"; a null part becomes empty, so a
		// null context gives ".save".
		return (context == null ? "" : context) + "." + (usecase == null ? "" : usecase); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The location remembered for the use case in the context, or null.
	 */
	public String getLocation(String usecase, String context) {
		// Null when nothing was remembered under the key.
		return getPreferences().get(getKey(usecase, context), null);
	}

	protected synchronized IPreferences getPreferences() {
		if (preferences == null) {
			// The node is looked up on first use, under the main preferences.
			preferences = PreferencesFactory.get().getMain().node("locatorUseMemory"); //$NON-NLS-1$
		}
		return preferences;
	}

	/**
	 * Remembers a location (a folder path) for the use case in the context; null forgets it.
	 */
	public void setLocation(String usecase, String context, String location) {
		// Null removes the entry, so later lookups give null.
		if (location == null) {
			getPreferences().remove(getKey(usecase, context));
		} else {
			getPreferences().put(getKey(usecase, context), location);
		}
	}

	/**
	 * Remembers the locator (its full name) for the use case in the context; callers that want a
	 * folder remembered give the folder.
	 */
	public void setLocator(String usecase, String context, ILocator locator) {
		// A null locator is ignored and keeps the old location, unlike setLocation with null,
		// which forgets it.
		if (locator == null) {
			return;
		}
		setLocation(usecase, context, locator.getFullName());
	}
}
