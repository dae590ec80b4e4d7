package com.rentatix.security.method.pdf.signing;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the wizard choosing the decorator of a visible signature field.
 */
public class DecoratorSelectionWizardFactory extends CommonWizardFactory<IWizard> {

	/**
	 * The factory id is the class name.
	 */
	public static final String ID = DecoratorSelectionWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		// Each call builds a new wizard with the given args.
		return new DecoratorSelectionWizard(this, args);
	}
}
