/*
 * Builds a two-page wizard: choose a page range, then set the "deleteAfterExtract" checkbox. The
 * processor it reports is the current application subject.
 */
package com.rentatix.pdf.processor.pageexporter.wizard;

import com.rentatix.application.pdf.common.SelectPageRangeWizardPage;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PageExporterWizard extends CommonWizard implements IProcessorWizard {
	static final private IMessageBundle Msg = PACKAGE.Messages;

	public PageExporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(Msg.getString("PageExporterWizard.title"));
		setDefaultImageName("icons/page_manage");
	}

	/**
	 * The inherited start-up runs before either page is added.
	 */
	protected void basicStart() {
		super.basicStart();
		addPage(new SelectPageRangeWizardPage("Page Selector",
				30)); //$NON-NLS-1$
		// Added after the range page, so the checkbox page follows the range selection.
		addPage(new PageExporterDeleteAfterExtractPage("Delete After Extract Page"));
	}

	/**
	 * The processor is fetched from ApplicationTools on each call and is not cached.
	 */
	public IProcessor getProcessor() {
		return ApplicationTools.getApplicationSubject();
	}
}
