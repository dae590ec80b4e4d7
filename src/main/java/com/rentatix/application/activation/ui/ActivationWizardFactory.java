/*
 * Builds an ActivationWizard from the given args and is found under ID, the class's fully
 * qualified name, which openActivationWizard passes.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class ActivationWizardFactory extends CommonWizardFactory {

	public final static String ID = ActivationWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		ActivationWizard wizard = new ActivationWizard(this, args);
		return wizard;
	}

}
