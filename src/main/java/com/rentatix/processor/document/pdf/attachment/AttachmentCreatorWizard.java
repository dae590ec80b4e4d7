/*
 * Builds the attachment-creation wizard from two pages in a fixed order. The first is a locator
 * load page bound to the "locator" argument, and the second is the attachment properties page,
 * which reads that same argument when it is shown in order to propose a MIME type.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.application.wizard.LocatorLoadPage;
import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.IArgs;

public class AttachmentCreatorWizard extends CommonDocumentWizard {

	public AttachmentCreatorWizard(final IWizardFactory wizardFactory,
			final IArgs args) {
		super(wizardFactory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();

		LocatorLoadPage page = new LocatorLoadPage("locator");
		page.setArgumentNameLocator("locator");
		addPage(page);

		AttachmentPropertiesPage propertiesPage = new AttachmentPropertiesPage();
		addPage(propertiesPage);
	}
}
