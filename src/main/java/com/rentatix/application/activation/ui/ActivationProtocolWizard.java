package com.rentatix.application.activation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Wizard to create an activation
 */
public abstract class ActivationProtocolWizard extends CommonWizard {
	/**
	 * @param factory
	 */
	public ActivationProtocolWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		// Subclasses may replace this image name.
		setDefaultImageName("icons/activation"); //$NON-NLS-1$
	}

	/**
	 * Return the text that describes the error that occurred.
	 * 
	 * @return The text for the error page
	 */
	abstract public String getErrorPageText();

	/**
	 * Return the text that summarizes the activation data.
	 * 
	 * @return The text for the summary page
	 */
	abstract public String getSummaryPageText();
}
