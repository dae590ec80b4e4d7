/*
 * Builds a three-page wizard: choose a source file, choose a page range in that source, then
 * choose a range for the "document" arg. The first two pages are given the same "sourceDocument"
 * key, so the source range page is tied to the file page's entry. The processor is the current
 * application subject.
 */
package com.rentatix.pdf.processor.pageexchanger.wizard;

import com.rentatix.application.pdf.common.SelectDocumentWizardPage;
import com.rentatix.application.pdf.common.SelectPageRangeWizardPage;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PageExchangerWizard extends CommonWizard implements
		IProcessorWizard {
	static final private IMessageBundle Msg = PACKAGE.Messages;

	public PageExchangerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(Msg.getString("PageExchangerWizard.title"));
		setDefaultImageName("icons/page_manage");
	}

	protected void basicStart() {
		super.basicStart();
		// Changing the file page's key to "sourceDocument" before adding it keeps the chosen file
		// apart from the "document" entry used by the destination range page.
		SelectDocumentWizardPage wizardPage = new SelectDocumentWizardPage(
				"Source File");
		wizardPage.setArgNameDocument("sourceDocument");
		addPage(wizardPage);
		SelectPageRangeWizardPage rangePage = new SelectPageRangeWizardPage(
				"Page Selection Source", 23,
				"sourceDocument"); //$NON-NLS-1$
		// Both range pages get their titles after construction, from the message bundle, so the
		// two instances are told apart on screen.
		rangePage.setTitle(Msg.getString("PageExchangerWizard.ImportRange"));
		addPage(rangePage);
		// The variable is reused for the destination page. The first range page is already added,
		// so reassigning the variable does not affect it.
		rangePage = new SelectPageRangeWizardPage("Page Selection Destination",
				31, "document"); //$NON-NLS-1$
		rangePage.setTitle(Msg.getString("PageExchangerWizard.DestinationRange"));
		addPage(rangePage);
	}

	public IProcessor getProcessor() {
		return ApplicationTools.getApplicationSubject();
	}
}
