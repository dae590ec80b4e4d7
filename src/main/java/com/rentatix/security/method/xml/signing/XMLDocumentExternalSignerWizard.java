/*
 * Wizard for external XML signing. The constructor sets the pkcs1DigestSignerOnly argument.
 * basicStart adds a skippable page for the container location and then the timestamp selection
 * page, and only then runs the inherited start.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.document.signing.ui.CommonDocumentSignerWizard;
import com.rentatix.security.document.signing.ui.SignatureLocatorSavePage;

import de.obvara.tools.functor.IArgs;

public class XMLDocumentExternalSignerWizard extends CommonDocumentSignerWizard {

	public XMLDocumentExternalSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		getArgs().put("pkcs1DigestSignerOnly", Boolean.TRUE);
	}

	@Override
	public void addLocatorPage() {
		// The page may be skipped, leaving the destination to the signer's locator strategy.
		SignatureLocatorSavePage page = new XMLExternalSignatureLocatorSavePage();
		page.setMayBeSkipped(true);
		addPage(page);
	}

	@Override
	protected void basicStart() {
		addLocatorPage();
		addTimestampSelectionPage();
		super.basicStart();
	}

	
}
