/*
 * Abstract base for the SignMe signing wizards; it adds nothing to CommonStageSignerWizard beyond
 * binding the factory type to SignMe wizards.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * Wizard bringing the user through the sign process per {@link IStageSigner}.
 */
public abstract class SignMeAbstractDigestSignerWizard extends CommonStageSignerWizard {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Passes factory and arguments unchanged to the common wizard.
	 */
	public SignMeAbstractDigestSignerWizard(
			IWizardFactory<? extends SignMeAbstractDigestSignerWizard> factory,
			IArgs args) {
		super(factory, args);
	}

}
