package com.rentatix.claptz.common.document.wizard.swt;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

/**
 * The base of the wizards working on a document: the document is the arg
 * {@value #ARG_DOCUMENT}.
 */
public abstract class CommonDocumentWizard extends CommonWizard {

	/**
	 * CommonDocumentWizardFactory.saveArgs removes this arg, so a document is never stored with
	 * remembered args.
	 */
	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	public CommonDocumentWizard(IWizardFactory<?> factory, IArgs args) {
		super(factory, args);
	}

	/**
	 * The document the wizard works on, <code>null</code> if none is given.
	 */
	public Object getDocumentArg() {
		return getArgs().get(ARG_DOCUMENT);
	}

}
