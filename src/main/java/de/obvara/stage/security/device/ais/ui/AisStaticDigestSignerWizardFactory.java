/*
 * Creates static digest signer wizards, passing itself and the creation args to each one, and
 * narrows the target factory to the static signer factory.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class AisStaticDigestSignerWizardFactory extends CommonWizardFactory<AisStaticDigestSignerWizard> {

	@Override
	protected AisStaticDigestSignerWizard basicCreateInstance(IArgs createArgs) throws ObjectCreationException {
		return new AisStaticDigestSignerWizard(this, createArgs);
	}

	@Override
	public AisStaticDigestSignerFactory getTargetFactory() {
		// Throws ClassCastException if the configured target factory is another type.
		return (AisStaticDigestSignerFactory) super.getTargetFactory();
	}

}
