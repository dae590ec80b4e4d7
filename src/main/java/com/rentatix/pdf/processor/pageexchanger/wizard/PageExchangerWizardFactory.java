package com.rentatix.pdf.processor.pageexchanger.wizard;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the page exchanger wizard, passing itself as the owning factory.
 */
public class PageExchangerWizardFactory extends CommonWizardFactory {
	/**
	 * Creates an instance of the element described by the parameters contained
	 * in args.
	 * 
	 * @param args
	 *            The set of parameters for the instance to be created.
	 * @return A newly created instance of the described element.
	 */
	protected IWizard basicCreateInstance(IArgs args) {
		return new PageExchangerWizard(this, args);
	}

	/**
	 * Must equal the page exchanger processor factory's registered id, or the wizard is bound to
	 * no processor.
	 */
	protected String getTargetFactoryId() {
		return "com.rentatix.pdf.processor.pageexchanger.PageExchangerFactory"; //$NON-NLS-1$
	}
}
