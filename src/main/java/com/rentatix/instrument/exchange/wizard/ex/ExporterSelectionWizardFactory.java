/*
 * Factory that creates an ExporterSelectionWizard for the given arguments and gives it a localized
 * window title.
 */
package com.rentatix.instrument.exchange.wizard.ex;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * An {@link IWizardFactory} to select an {@link IStreamExporterFactory} to
 * create the target object first
 * <p>
 * 
 */
public class ExporterSelectionWizardFactory extends CommonWizardFactory {

	static private final IMessageBundle Msg = PACKAGE.Messages;
	
	public static final String ID = "com.rentatix.instrument.exchange.wizard.ex.ExporterSelectionWizardFactory"; //$NON-NLS-1$

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The factory passes itself as the wizard's delegate factory, which the wizard hands on to
		// its superclass.
		ExporterSelectionWizard wizard = new ExporterSelectionWizard(this, args);
		wizard.setWindowTitle(Msg.getString("ExporterSelectionWizardFactory.title", new Object[0])); //$NON-NLS-1$
		return wizard;
	}

}
