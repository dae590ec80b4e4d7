/*
 * Base import wizard that owns the target document: it creates it from the "document" argument,
 * the key ApplyToPage.pageCommit writes, when resources are acquired, and releases it again when
 * resources are released.
 */
package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

abstract public class CommonImporterWizard extends CommonWizard {

	private IDocument document;

	public CommonImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/import"); //$NON-NLS-1$
	}

	@Override
	protected void acquireResources() {
		super.acquireResources();
		try {
			// The IOException is wrapped in the unchecked TunnelingException because the
			// overridden method declares no checked exceptions.
			document = DocumentTools.createDocument(getArgs(),
					"document"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TunnelingException(e);
		}
	}

	public IDocument getDocument() {
		return document;
	}

	@Override
	protected void releaseResources() {
		// The field stays null when creation failed or never ran, hence the guard; the document is
		// released before the superclass frees its own resources.
		if (document != null) {
			document.release(null);
		}

		super.releaseResources();
	}
}
