/*
 * Produces an AttachmentCreatorWizard for the given arguments, passing itself in as the wizard's
 * factory, and reports AttachmentCreatorFactory.ID as its target factory id.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.instrument.attachments.AttachmentCreatorFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class AttachmentCreatorWizardFactory extends
		CommonDocumentWizardFactory {

	/**
	 * Create a new instance.
	 * 
	 */
	public AttachmentCreatorWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(final IArgs args)
			throws ObjectCreationException {
		// Each call builds a new wizard around the supplied args, so the wizard's pages read and
		// write that same argument object.
		return new AttachmentCreatorWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return AttachmentCreatorFactory.ID;
	}

}
