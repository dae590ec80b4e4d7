/*
 * Chooses the export page from the number of entries in the "attachments" argument. Exactly one
 * attachment gets a file save page whose default locator is named after the attachment; any other
 * count, including zero, gets a directory page. Both branches fill in the "locator" argument only
 * when it is absent. Both start from the recent save location kept by AttachmentEnvironment, which
 * the exporter wizard factory updates when arguments are saved.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.application.wizard.DirectoryLocatorPage;
import com.rentatix.application.wizard.LocatorSavePage;
import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.instrument.attachments.AttachmentEnvironment;

import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.StringLocator;

import java.util.Collections;
import java.util.List;

public class AttachmentExporterWizard extends CommonDocumentWizard {

	public AttachmentExporterWizard(final IWizardFactory wizardFactory,
			final IArgs args) {
		super(wizardFactory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();

		List attachments = ArgTools.getList(getArgs(), "attachments",
				Collections.emptyList());

		if (attachments.size() == 1) {
			// single attachment: save it to a file named like the attachment
			if (getArgs().get("locator") == null) {
				// The list entries must be EmbeddedFile instances, or this cast throws.
				EmbeddedFile efile = (EmbeddedFile) attachments.iterator()
						.next();
				StringLocator l = new StringLocator("", efile.getName()
						.stringValue());
				getArgs().put("locator", l);
			}

			LocatorSavePage page = new LocatorSavePage("locator");
			page.setArgumentNameLocator("locator");
			page.setBaseLocator(new FileLocator(AttachmentEnvironment.get()
					.getRecentSaveLocation()));
			addPage(page);
		} else {
			DirectoryLocatorPage page = new DirectoryLocatorPage("locator");
			FileLocator baseLocator = new FileLocator(AttachmentEnvironment.get()
					.getRecentSaveLocation());
			page.setArgumentNameLocator("locator");
			// Unlike the single-file branch, the recent location goes into the arguments rather
			// than onto the page, and only when no locator was supplied.
			if (getArgs().get("locator") == null) {
				getArgs().put("locator", baseLocator);
			}
			addPage(page);
		}
	}
}
