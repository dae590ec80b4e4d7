package com.rentatix.security.document.signing;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Base of the document signer factories: a document processor factory (arg
 * <code>document</code>) whose processors are {@link IDocumentSigner}s. The default args are kept
 * in the factory's preferences (node <code>args</code>).
 */
public abstract class CommonDocumentSignerFactory extends CommonDocumentProcessorFactory implements
		IDocumentSignerFactory {

	protected CommonDocumentSignerFactory() {
		super();
	}

	@Override
	public synchronized IPreferences getPreferences() {
		IPreferences preferences = super.getPreferences();
		if (preferences == null) {
			// Each factory gets its own node under "factories", keyed by its id.
			setPreferences(PreferencesFactory.get().getMain().node("factories").node(getId())); //$NON-NLS-1$
			preferences = super.getPreferences();
		}
		return preferences;
	}

	@Override
	public Class getResultType() {
		return IDocumentSigner.class;
	}
}
