/*
 * Importer wizard that adds the converter's own wizard, found through the importer factory's
 * converter factory, after the base importer wizard has started.
 */
package com.rentatix.converter.exchange;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.converter.common.IDocumentConverterFactory;
import com.rentatix.instrument.exchange.wizard.im.CommonImporterWizard;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.eclipse.jface.wizard.IWizard;

public class ConverterBasedImporterWizard extends CommonImporterWizard {

	private IWizard converterWizard;

	public ConverterBasedImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		try {
			converterWizard = createConverterWizard();
		} catch (ObjectCreationException e) {
			throw new TunnelingException(e);
		}
		addWizard(converterWizard);
	}

	/**
	 * Create the concrete {@link IWizard} to do the conversion.
	 * 
	 * @return The conversion {@link IWizard}
	 * @throws ObjectCreationException
	 */
	protected IWizard createConverterWizard() throws ObjectCreationException {
		// Requires the target factory to be a ConverterBasedImporterFactory; any other factory
		// fails with a ClassCastException.
		IDocumentConverterFactory converterFactory = ((ConverterBasedImporterFactory) getFactory()
				.getTargetFactory()).getConverterFactory();
		// Casting through Object lets the result be cast to the JFace IWizard whatever static type
		// the tool method declares.
		IWizard wizard = (IWizard) (Object) WizardTools.createWizardForFactory(
				converterFactory, getArgs());
		return wizard;
	}

}
