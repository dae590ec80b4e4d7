package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.document.signing.DocumentSignerSessionFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the wizard setting up a document signer session: the digest signer and a signature
 * timestamp are chosen; on finish the session is started and is the wizard's result.
 */
public class DocumentSignerSessionWizardFactory extends CommonWizardFactory<IWizard> {

	/**
	 * The session wizard.
	 */
	public static class DocumentSignerSessionWizard extends CommonDocumentSignerWizard {

		public DocumentSignerSessionWizard(DocumentSignerSessionWizardFactory factory, IArgs args) {
			super(factory, args);
		}

		@Override
		protected void basicStart() {
			// The timestamp page is added before the base start runs.
			addTimestampSelectionPage();
			super.basicStart();
		}
	}

	public static final String ID = DocumentSignerSessionWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new DocumentSignerSessionWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return DocumentSignerSessionFactory.ID;
	}
}
