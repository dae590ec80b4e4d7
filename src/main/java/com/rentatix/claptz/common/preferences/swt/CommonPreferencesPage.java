package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.yalf.api.Level;

import java.util.prefs.BackingStoreException;

/**
 * The base of a page of the preferences dialog. It edits the preferences of an
 * {@link IPreferencesSupport} ({@link #getPreferencesSupport()}, by default the object of the
 * settings context); on OK the page writes its values ({@link #pageCommit()}) and the preferences
 * are flushed to their store.
 */
public abstract class CommonPreferencesPage extends CommonPropertiesPage<Object> {

	protected CommonPreferencesPage() {
		super();
	}

	protected CommonPreferencesPage(String title) {
		super(title);
	}

	/**
	 * Write the values of the controls to their owner; called by subclasses on commit.
	 */
	protected void commitValues() {
		// no values of its own
	}

	/**
	 * The preferences edited, <code>null</code> if there is no owner.
	 */
	protected IPreferences getPreferences() {
		IPreferencesSupport support = getPreferencesSupport();
		return support == null ? null : support.getPreferences();
	}

	/**
	 * The owner of the preferences edited: the object of the settings context if it keeps
	 * preferences.
	 */
	protected IPreferencesSupport getPreferencesSupport() {
		Object object = getObject();
		// Null when the context object keeps no preferences; pageCommit then flushes nothing.
		return object instanceof IPreferencesSupport ? (IPreferencesSupport) object : null;
	}

	@Override
	protected boolean pageCommit() {
		// The preferences are flushed before the base commit runs; a backing store failure is
		// logged, shown as the page's error, and ends the commit with false.
		IPreferences preferences = getPreferences();
		if (preferences != null) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				PACKAGE.Log.log(Level.WARN, "preferences not stored", e); //$NON-NLS-1$
				setErrorMessage(e.getLocalizedMessage());
				return false;
			}
		}
		return super.pageCommit();
	}

	/**
	 * A preferences page is shown whatever the context holds.
	 */
	@Override
	public boolean supports(ISettingsContext context) {
		return true;
	}

	/**
	 * Show the current values in the controls; called by subclasses once the controls exist.
	 */
	protected void update() {
		// no values of its own
	}

}
