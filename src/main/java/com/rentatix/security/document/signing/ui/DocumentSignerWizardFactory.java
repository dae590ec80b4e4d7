/*
 * Picks the signing wizard for a call in three steps. A documentSigner spec naming a factory other
 * than DocumentSignerFactory gets the wizard registered for that factory, or the common wizard if
 * there is none. Otherwise the document in the args is loaded, and the first candidate signer
 * factory for it that has a registered wizard other than this factory supplies the wizard. Failing
 * both, a plain CommonDocumentSignerWizard is built. The created wizard receives the same args in
 * each case.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.DocumentSignerFactory;
import com.rentatix.security.document.signing.IDocumentSignerFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Creates the signing wizard of the document signer of arg <code>documentSigner</code> (an
 * instance spec), else of the one fitting the document of arg <code>document</code> as chosen by
 * {@link DocumentSignerFactory} (PDF, XML, detached); without such a wizard a plain
 * {@link CommonDocumentSignerWizard} signing through {@link DocumentSignerFactory}.
 */
public class DocumentSignerWizardFactory extends CommonWizardFactory<IWizard> {

	public static final String ID = DocumentSignerWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		InstanceSpec<?> spec = InstanceSpec.get(args, "documentSigner", Object.class, null); //$NON-NLS-1$
		// A spec naming DocumentSignerFactory itself is handled like no spec and falls through to
		// choosing by document.
		IFactory<?> signer = spec == null || spec.getFactory() == null ? null : spec.getRealFactory();
		if (signer != null && !(signer instanceof DocumentSignerFactory)) {
			IWizardFactory wizardFactory = WizardTools.lookupWizardFactoryForTargetFactory(signer.getId());
			return wizardFactory == null ? new CommonDocumentSignerWizard(this, args)
					: (IWizard) ((IFactory<?>) wizardFactory).createInstance(args);
		}
		IDocument document;
		try {
			document = DocumentTools.getDocument(args, "document"); //$NON-NLS-1$
		} catch (IOException e) {
			// A document that cannot be read fails the wizard creation instead of falling back to
			// the common wizard.
			throw new ObjectCreationException(e);
		}
		if (document != null) {
			DocumentSignerFactory signerFactory = (DocumentSignerFactory) Outlet.get().lookupFactory(
					DocumentSignerFactory.ID);
			if (signerFactory != null) {
				// Candidates are tried in the order getSignerFactoriesFor returns them, and the
				// first one with a usable wizard wins.
				for (IDocumentSignerFactory candidate : signerFactory.getSignerFactoriesFor(document)) {
					IWizardFactory wizardFactory = WizardTools.lookupWizardFactoryForTargetFactory(candidate.getId());
					// Creating through this factory again would re-enter this method with the same
					// args, so that wizard is skipped.
					if (wizardFactory != null && wizardFactory != this) {
						return (IWizard) ((IFactory<?>) wizardFactory).createInstance(args);
					}
				}
			}
		}
		return new CommonDocumentSignerWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return DocumentSignerFactory.ID;
	}
}
