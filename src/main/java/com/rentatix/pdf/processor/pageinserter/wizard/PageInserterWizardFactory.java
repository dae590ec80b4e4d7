/*
 * Creates PageInserterWizard instances bound to this factory and the given arguments, and names
 * the target factory by a fixed id string.
 */
package com.rentatix.pdf.processor.pageinserter.wizard;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class PageInserterWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new PageInserterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return "com.rentatix.pdf.processor.pageinserter.PageInserterFactory"; //$NON-NLS-1$
	}

}
