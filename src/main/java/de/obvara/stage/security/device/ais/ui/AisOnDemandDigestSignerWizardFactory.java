/*
 * Factory that creates AisOnDemandDigestSignerWizard instances, passing itself and the given args.
 * It narrows the target factory to AisOnDemandDigestSignerFactory. When preferences are restored,
 * it renames three old mobileID keys in the "args" node to their stepUp names.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.stage.security.device.ais.signer.AisOnDemandDigestSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;

public class AisOnDemandDigestSignerWizardFactory extends
		CommonWizardFactory<AisOnDemandDigestSignerWizard> {

	@Override
	protected AisOnDemandDigestSignerWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new AisOnDemandDigestSignerWizard(this, args);
	}

	@Override
	public AisOnDemandDigestSignerFactory getTargetFactory() {
		// The cast throws ClassCastException if the configured target factory is of another type.
		return (AisOnDemandDigestSignerFactory) super.getTargetFactory();
	}

	@Override
	protected void preferencesRestore(IPreferences preferences) {
		// The base restore runs first, then the stored keys are renamed.
		super.preferencesRestore(preferences);
		// migrate old mobileID parameters
		IPreferences argsPrefs = preferences.node("args"); //$NON-NLS-1$
		String value = argsPrefs.get("mobileIDMSISDN");//$NON-NLS-1$
		// For example, a stored mobileIDMSISDN moves to stepUpMSISDN and overwrites any value
		// already there. Removing the old key means a later restore finds nothing left to migrate.
		if (value != null) {
			argsPrefs.remove("mobileIDMSISDN"); //$NON-NLS-1$
			argsPrefs.put("stepUpMSISDN", value); //$NON-NLS-1$
		}
		value = argsPrefs.get("mobileIDLanguage");//$NON-NLS-1$
		// The same move takes mobileIDLanguage to stepUpLanguage.
		if (value != null) {
			argsPrefs.remove("mobileIDLanguage");//$NON-NLS-1$
			argsPrefs.put("stepUpLanguage", //$NON-NLS-1$
					value);
		}
		value = argsPrefs.get("mobileIDMessage");//$NON-NLS-1$
		// The same move takes mobileIDMessage to stepUpMessage.
		if (value != null) {
			argsPrefs.remove("mobileIDMessage");//$NON-NLS-1$
			argsPrefs.put("stepUpMessage", value); //$NON-NLS-1$
		}
	}

}
