package com.rentatix.processor.document.pdf.common;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * A factory for the wizard creating a new PDF document.
 */
public class PDFCreatorWizardFactory extends CommonWizardFactory {

	protected IWizard basicCreateInstance(IArgs args) {
		return new PDFCreatorWizard(this, args);
	}

	/**
	 * This id names the factory that the wizard result is handed to when it creates the document.
	 */
	protected String getTargetFactoryId() {
		return "com.rentatix.application.document.processor.DocumentCreatorFactory"; //$NON-NLS-1$
	}

}
