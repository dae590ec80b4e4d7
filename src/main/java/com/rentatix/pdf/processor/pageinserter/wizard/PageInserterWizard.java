/*
 * Sets up a two-page wizard for inserting a page. The constructor sets the window title from the
 * message bundle and the default image. basicStart adds a location page and then a page-properties
 * page. getProcessor reports the application subject.
 */
package com.rentatix.pdf.processor.pageinserter.wizard;

import com.rentatix.application.pdf.common.NewPageWizardPage;
import com.rentatix.application.pdf.common.SelectPageWizardPage;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PageInserterWizard extends CommonWizard implements IProcessorWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PageInserterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(Msg.getString("PageInserterWizard.title")); //$NON-NLS-1$
		setDefaultImageName("icons/page_manage");
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// super.basicStart runs before any page is added, and the order of the addPage calls fixes
		// the page order: location first, then properties.
		addPage(new SelectPageWizardPage("Insert Location", ""));
		addPage(new NewPageWizardPage("Page Properties"));
	}

	@Override
	public IProcessor getProcessor() {
		return ApplicationTools.getApplicationSubject();
	}

}
