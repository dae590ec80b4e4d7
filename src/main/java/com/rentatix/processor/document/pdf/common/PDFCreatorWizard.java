/*
 * Wizard for a new PDF document with a localized title and the "icons/create" image, holding a
 * page-properties page and a document-properties page.
 */
package com.rentatix.processor.document.pdf.common;

import com.rentatix.application.pdf.common.NewDocumentWizardPage;
import com.rentatix.application.pdf.common.NewPageWizardPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.document.pdf.PACKAGE;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * A wizard housing the pages to create a new PDF document.
 */
public class PDFCreatorWizard extends CommonWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFCreatorWizard(IWizardFactory wizardFactory, IArgs args) {
		super(wizardFactory, args);
		setWindowTitle(Msg.getString("PDFCreatorWizard.Title")); //$NON-NLS-1$
		setDefaultImageName("icons/create"); //$NON-NLS-1$
	}

	/**
	 * The pages are added after the inherited start, in display order: page properties first, then
	 * document properties.
	 */
	protected void basicStart() {
		super.basicStart();
		addPage(new NewPageWizardPage("Page Properties")); //$NON-NLS-1$
		addPage(new NewDocumentWizardPage("Document Properties")); //$NON-NLS-1$
	}

}
