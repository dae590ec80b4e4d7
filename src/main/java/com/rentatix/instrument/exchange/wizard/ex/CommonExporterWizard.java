/*
 * Abstract base for export wizards that sets the export icon and, on start, fills a missing or
 * non-document "document" argument from the current application subject when that subject is a
 * document processor.
 */
package com.rentatix.instrument.exchange.wizard.ex;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.IArgs;

public abstract class CommonExporterWizard extends CommonDocumentWizard {

	public CommonExporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/export");
	}

	@Override
	protected void basicStart() {
		// The superclass start runs first; if the subject is no document processor, the argument
		// is left unchanged.
		super.basicStart();
		// if no document is given, use the document of the current
		// application subject
		if (!(getArgs().get("document") instanceof IDocument)) {
			IApplicationSubject subject = ApplicationTools
					.getApplicationSubject();
			if (subject instanceof IDocumentProcessor) {
				getArgs().put("document",
						((IDocumentProcessor) subject).getDocument());
			}
		}
	}

}
