package com.rentatix.pdf.processor.pagedeleter.wizard;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the page deleter wizard, passing itself so the wizard can reach its factory.
 */
public class PageDeleterWizardFactory extends CommonWizardFactory {
	/**
	 * Creates an instance of the element described by the parameters contained
	 * in args.
	 * 
	 * @param args
	 *            The set of parameters for the instance to be created.
	 * @return A newly created instance of the described element.
	 */
	protected IWizard basicCreateInstance(IArgs args) {
		return new PageDeleterWizard(this, args);
	}
	
	/**
	 * Links this wizard to the page deleter processor factory; the id must match that factory's
	 * registered id exactly.
	 */
	protected String getTargetFactoryId() {
		return "com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory"; //$NON-NLS-1$
	}
}
