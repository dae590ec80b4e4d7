/*
 * Creates a ConverterBasedImporterWizard for each request, passing this factory and the given
 * arguments.
 */
package com.rentatix.converter.exchange;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.instrument.exchange.wizard.im.CommonImporterWizardFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class ConverterBasedImporterWizardFactory extends
		CommonImporterWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new ConverterBasedImporterWizard(this, args);
	}

}
