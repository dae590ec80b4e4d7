/*
 * Factory that creates ActivationProtocolOnlineWizard instances with the given arguments. It
 * reports ActivationOnlineProcessorFactory's ID as its target factory id.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.application.activation.ActivationOnlineProcessorFactory;
import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Factory for online activation protocol wizards
 * 
 */
public class ActivationProtocolOnlineWizardFactory extends
		CommonWizardFactory {

	public static final String ID = ActivationProtocolOnlineWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new ActivationProtocolOnlineWizard(this, args);
	}

	protected String getTargetFactoryId() {
		// Returns the online processor factory's class-name ID.
		return ActivationOnlineProcessorFactory.ID;
	}
}
