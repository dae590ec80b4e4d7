/*
 * Signing wizard for XML documents. Its arguments always carry pkcs1DigestSignerOnly set to true.
 * On start it adds an optional references page and a timestamp selection page, then runs the
 * superclass's start.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.document.signing.ui.CommonDocumentSignerWizard;

import de.obvara.tools.functor.IArgs;

public class XMLDocumentSignerWizard extends CommonDocumentSignerWizard {

	public XMLDocumentSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		getArgs().put("pkcs1DigestSignerOnly", Boolean.TRUE);
	}

	protected void addXMLReferencesPage() {
		// If there is already an "references" arg set
		// don't show upon UI
		if (getArgs().isDefined("references")) {
			return;
		}
		XMLReferencesPage p = new XMLReferencesPage();
		// Marked skippable, so the user may keep the references the signer would otherwise use.
		p.setMayBeSkipped(true);
		addPage(p);
	}

	@Override
	protected void basicStart() {
		addXMLReferencesPage();
		addTimestampSelectionPage();
		super.basicStart();
	}
}
