/*
 * Builds RequestHttpInteractionHandler instances and sets up each one from two sources: the
 * per-call "outOfBand" argument, which is false when absent, and the useSystemBrowser flag cached
 * from the preferences store. preferencesRestore has to run before basicCreateInstance for
 * handlers to follow the stored preference, because until then the flag keeps its default of
 * false.
 */
package de.obvara.security.device.gears.ui;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;

public class GearsActivityHandlerFactory extends
		CommonInstantiatingFactory<RequestHttpInteractionHandler> {

	public static final String PREF_USESYSTEMBROWSER = "useSystemBrowser"; //$NON-NLS-1$

	/**
	 * Cached copy of the stored preference, refreshed only by preferencesRestore and shared by
	 * every handler created afterwards.
	 */
	private boolean useSystemBrowser;

	@Override
	protected RequestHttpInteractionHandler basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		RequestHttpInteractionHandler result = new RequestHttpInteractionHandler();
		result.setOutOfBand(ArgTools.getBoolean(args, "outOfBand", false)); //$NON-NLS-1$
		result.setUseSystemBrowser(useSystemBrowser);
		return result;
	}

	public Class<RequestHttpInteractionHandler> getResultType() {
		return RequestHttpInteractionHandler.class;
	}

	@Override
	protected void preferencesRestore(IPreferences store) {
		super.preferencesRestore(store);
		// A missing key is read however IPreferences.getBoolean treats it.
		useSystemBrowser = store.getBoolean(PREF_USESYSTEMBROWSER);
	}
}
