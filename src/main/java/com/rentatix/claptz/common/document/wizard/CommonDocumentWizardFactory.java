package com.rentatix.claptz.common.document.wizard;

import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * The base of the factories of wizards working on a document. The document itself is never
 * remembered with the args of a finished wizard.
 * 
 * @param <T>
 *            the type of the wizards
 */
public abstract class CommonDocumentWizardFactory<T extends IWizard> extends CommonWizardFactory<T> {

	public CommonDocumentWizardFactory() {
		super();
	}

	@Override
	public void saveArgs(IArgs args) {
		if (args == null) {
			return;
		}
		// Works on a copy, so the running wizard keeps its document; only the saved args lose it.
		IArgs copy = args.copy();
		copy.undefine(CommonDocumentWizard.ARG_DOCUMENT);
		super.saveArgs(copy);
	}

}
