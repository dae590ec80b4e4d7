/*
 * Merges a preferences file into the application's root preferences when such a document is
 * opened. On a background thread, the file is read as XML into a standalone, locator-backed
 * preferences node. That node is imported into the root from PreferencesFactory, and the root is
 * flushed. The outcome is reported to the user through the Reporter. The caller gets null
 * immediately, so no document exists while the merge may still be running.
 */
package com.rentatix.document.preferences;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.PreferencesAdapter;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.preferences.common.LocatorPreferencesImpl;
import de.obvara.tools.preferences.common.XMLPreferencesPersistence;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;

public class PreferencesDocumentType extends CommonDocumentType {

	static public final String ID = "com.rentatix.document.preferences.PreferencesDocumentType"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PreferencesDocumentType() {
		super();
	}

	@Override
	protected IDocument basicCreateFromImpl(ILocator locator, Object source) {
		return null;
	}

	@Override
	protected IDocument basicCreateFromLocator(final ILocator locator,
			IArgs args) throws IOException {
		new Thread("load preferences " + locator.getLocalName()) { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					XMLPreferencesPersistence persistence = new XMLPreferencesPersistence();
					// This temporary node has no parent and an empty name and serves only to read
					// the file. It must get its locator and persistence before load() is called.
					LocatorPreferencesImpl loadPreferences = new LocatorPreferencesImpl(
							null, ""); //$NON-NLS-1$
					loadPreferences.setLocator(locator);
					loadPreferences.setPersistence(persistence);
					loadPreferences.load();
					PreferencesTools.importPreferences(PreferencesFactory.get()
							.getRoot(), new PreferencesAdapter(null,
							loadPreferences));
					// The root is flushed right after the import, so the merge does not depend on
					// a later flush.
					PreferencesFactory.get().getRoot().flush();
					
					Reporter
							.get()
							.reportMessage(
									Msg.getString("PreferencesDocumentType.Title"), //$NON-NLS-1$
									Msg.getString("PreferencesDocumentType.Loaded"), //$NON-NLS-1$
									0);
				} catch (Exception e) {
					// Every exception, whatever its cause, is reported with the same fixed message
					// text; the exception itself is passed along for detail.
					String title = Msg.getString("PreferencesDocumentType.Title"); //$NON-NLS-1$
					String message = Msg.getString(
							"PreferencesDocumentType.ErrorIOException"); //$NON-NLS-1$
					Reporter.get().reportError(title, message, e, 0);
				}
			}
		}.start();
		return null;
	}

	@Override
	protected IDocument basicCreateNew(IArgs args) {
		return null;
	}

	@Override
	protected String getBaseName(Object source) {
		return "Preferences Document"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object source) {
		return "prefs"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "prefs"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/x-cabaret-preferences"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "Preferences"; //$NON-NLS-1$
	}

}
