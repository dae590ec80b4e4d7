package com.rentatix.security.app.validation.standard;

import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.commonpki.CommonPKICertificateValidator;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The standard certificate validator: path building and validation after Common PKI in the
 * validation context of the call. Its settings are kept in the factory's preferences.
 */
public class StandardCertificateValidatorFactory extends CommonInstantiatingFactory<ICertificateValidator> {

	/**
	 * The factory id is the class name; the preferences node below is keyed by getId().
	 */
	public static final String ID = StandardCertificateValidatorFactory.class.getName();

	@Override
	protected ICertificateValidator basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new CommonPKICertificateValidator();
	}

	/**
	 * Preferences are bound lazily to the main node "factories/<id>" the first time none are set.
	 * Later calls return that same node.
	 */
	@Override
	public IPreferences getPreferences() {
		IPreferences preferences = super.getPreferences();
		if (preferences == null) {
			setPreferences(PreferencesFactory.get().getMain().node("factories").node(getId())); //$NON-NLS-1$
			preferences = super.getPreferences();
		}
		return preferences;
	}

	@Override
	public Class<ICertificateValidator> getResultType() {
		return ICertificateValidator.class;
	}
}
