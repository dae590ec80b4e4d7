package de.obvara.tools.preferences;

import de.obvara.tools.functor.Args;

/**
 * The values of a preferences node (child nodes as nested argument lists) as an argument list,
 * taken when created.
 */
public class PreferencesArgs extends Args {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization the values stay in the list but getPreferences returns
	 * null.
	 */
	private final transient IPreferences preferences;

	public PreferencesArgs(IPreferences preferences) {
		super();
		this.preferences = preferences;
		PreferencesTools.mergeArgs(preferences, this);
	}

	public IPreferences getPreferences() {
		return preferences;
	}
}
