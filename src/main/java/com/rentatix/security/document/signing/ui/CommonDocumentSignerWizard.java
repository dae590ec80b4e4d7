package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.common.AbstractSecurityWizardTools;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.functor.IArgs;

/**
 * Base of the document signer wizards: subclasses add their pages in {@link #basicStart()}, then
 * this wizard adds the choice of the digest signer (unless arg <code>digestSigner</code> is
 * given). On finish the wizard's target (the document signer) runs with the args; its result is
 * the signature container.
 */
public class CommonDocumentSignerWizard extends CommonWizard {

	public CommonDocumentSignerWizard(IWizardFactory<?> factory, IArgs args) {
		super(factory, args);
		// the chosen digest signer's wizard follows the signer selection page
		setForcePreviousAndNextButtons(true);
	}

	/**
	 * Add the page asking where the signature is written.
	 */
	public void addLocatorPage() {
		SignatureLocatorSavePage page = new SignatureLocatorSavePage(SignatureLocatorSavePage.NAME);
		page.setMayBeSkipped(true);
		addPage(page);
	}

	/**
	 * Add the page choosing the digest signer unless one is given.
	 */
	protected void addSignerSelectionPage() {
		// A defined arg whose value is null still shows the selection page.
		if (getArgs().isDefined(ISigner.ARG_DIGESTSIGNER) && getArgs().get(ISigner.ARG_DIGESTSIGNER) != null) {
			return;
		}
		addPage(new DigestSignerSelectionPage());
	}

	/**
	 * Add the page choosing a timestamp device for a signature timestamp.
	 */
	protected void addTimestampSelectionPage() {
		TimestampSelectionPage page = new TimestampSelectionPage();
		page.setMayBeSkipped(true);
		addPage(page);
	}

	@Override
	protected void basicStart() {
		// The selection page is added before the base wizard's own start.
		addSignerSelectionPage();
		super.basicStart();
	}

	@Override
	public boolean performCancel() {
		// The && skips the base cancel when the notification returns false.
		return AbstractSecurityWizardTools.notifyCancel(this) && super.performCancel();
	}

	@Override
	public boolean performFinish() {
		// The base finish, which runs the target, only happens when the notification returns true.
		return AbstractSecurityWizardTools.notifyFinish(this) && super.performFinish();
	}
}
