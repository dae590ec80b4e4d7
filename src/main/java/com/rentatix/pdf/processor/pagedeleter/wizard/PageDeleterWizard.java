/*
 * Builds a wizard with one page for choosing a page range, and offers the current application
 * subject as the processor to run.
 */
package com.rentatix.pdf.processor.pagedeleter.wizard;

import com.rentatix.application.pdf.common.SelectPageRangeWizardPage;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PageDeleterWizard extends CommonWizard implements IProcessorWizard {
	static final private IMessageBundle Msg = PACKAGE.Messages;

	public PageDeleterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(Msg.getString("PageDeleterWizard.title"));
		setDefaultImageName("icons/page_manage");
	}

	/**
	 * Runs the inherited start-up first and only then adds the range page, so the page is
	 * registered on an already started wizard.
	 */
	protected void basicStart() {
		super.basicStart();
		addPage(new SelectPageRangeWizardPage("Page Selector",
				30)); //$NON-NLS-1$
	}

	/**
	 * No processor is created here; the application subject is looked up anew through
	 * ApplicationTools on each call.
	 */
	public IProcessor getProcessor() {
		return ApplicationTools.getApplicationSubject();
	}
}
