/*
 * Wizard factory that builds SignMeDigestSignerWizard instances and exposes its target factory as
 * a SignMeDigestSignerFactory.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.security.device.signme.processor.SignMeDigestSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for {@link SignMeDigestSignerWizard} objects
 * 
 */
public class SignMeDigestSignerWizardFactory extends
		CommonWizardFactory<SignMeDigestSignerWizard> {

	@Override
	protected SignMeDigestSignerWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// Hands itself to the wizard so the wizard can reach this factory.
		return new SignMeDigestSignerWizard(this, args);
	}

	@Override
	public SignMeDigestSignerFactory getTargetFactory() {
		// Throws ClassCastException if the configured target factory is not a
		// SignMeDigestSignerFactory.
		return (SignMeDigestSignerFactory) super.getTargetFactory();
	}
}
