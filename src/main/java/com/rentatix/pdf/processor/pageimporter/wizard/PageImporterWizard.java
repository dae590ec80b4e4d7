/*
 * Builds a four-page import wizard: choose a source file, a page range in it, a single page
 * position in "document", then form options. The file page and the range page share the
 * "sourceDocument" key. The processor is the current application subject.
 */
package com.rentatix.pdf.processor.pageimporter.wizard;

import com.rentatix.application.pdf.common.SelectDocumentWizardPage;
import com.rentatix.application.pdf.common.SelectPageRangeWizardPage;
import com.rentatix.application.pdf.common.SelectPageWizardPage;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PageImporterWizard extends CommonWizard implements
		IProcessorWizard {
	static final private IMessageBundle Msg = PACKAGE.Messages;

	public PageImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(Msg.getString("PageImporterWizard.title"));
		setDefaultImageName("icons/page_manage");
	}

	protected void basicStart() {
		super.basicStart();
		// Setting the key to "sourceDocument" before adding the page keeps the imported file
		// separate from the "document" entry the location page uses.
		SelectDocumentWizardPage wizardPage = new SelectDocumentWizardPage(
				"Source File");
		wizardPage.setArgNameDocument("sourceDocument");
		addPage(wizardPage);
		addPage(new SelectPageRangeWizardPage(
				"Page Selection", 23, "sourceDocument")); //$NON-NLS-1$
		// Reads "document", not "sourceDocument", so this page refers to a different entry than
		// the two pages before it.
		addPage(new SelectPageWizardPage("Page Location","document"));
		// Last page, holding the rename-fields checkbox.
		addPage(new FormWizardPage("Form Options"));
	}

	public IProcessor getProcessor() {
		return ApplicationTools.getApplicationSubject();
	}
}
