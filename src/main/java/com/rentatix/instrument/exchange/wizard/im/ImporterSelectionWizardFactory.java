/*
 * Factory that builds an ImporterSelectionWizard, passing itself and the creation args, and sets
 * the wizard's localized window title before returning it.
 */
package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class ImporterSelectionWizardFactory extends CommonWizardFactory {
	/**
	 * The fully qualified class name serves as the identifier string.
	 */
	static public final String ID = "com.rentatix.instrument.exchange.wizard.im.ImporterSelectionWizardFactory";

	/** Message bundle */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ImporterSelectionWizard wizard = new ImporterSelectionWizard(this, args);
		wizard
				.setWindowTitle(Msg
						.getString("ImporterSelectionWizardFactory.title"));
		return wizard;
	}
}
