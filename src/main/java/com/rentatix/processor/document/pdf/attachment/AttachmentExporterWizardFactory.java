/*
 * Creates AttachmentExporterWizard instances. When arguments are saved, it records the directory
 * that was exported to, so the next exporter wizard starts from that directory.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.instrument.attachments.AttachmentEnvironment;
import com.rentatix.instrument.attachments.AttachmentExporterFactory;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

public class AttachmentExporterWizardFactory extends CommonDocumentWizardFactory {

	/**
	 * The factory id
	 */
	public static final String ID = AttachmentExporterWizardFactory.class
			.getName();

	public AttachmentExporterWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(final IArgs args)
			throws ObjectCreationException {
		return new AttachmentExporterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return AttachmentExporterFactory.ID;
	}

	@Override
	public void saveArgs(IArgs args) {
		super.saveArgs(args);

		// The null default means nothing is recorded when no locator was chosen. For a file
		// target, the parent directory is stored: for example, a locator for reports/a.pdf stores
		// reports. A directory target is stored as it is.
		ILocator storeLocator = ArgTools.getLocator(args, "locator", null,
				ApplicationLocatorFactory.get());
		if (storeLocator != null) {
			ILocator directoryL = storeLocator;
			if (!storeLocator.isDirectory()) {
				directoryL = directoryL.getParent();
			}
			// A file locator without a parent leaves the previous recent location untouched.
			if (directoryL != null) {
				AttachmentEnvironment.get().setRecentSaveLocation(
						directoryL.getFullName());
			}
		}
	}
}
