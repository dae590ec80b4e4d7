/*
 * Save page for externally stored XML signatures. It uses a locator control that adds an embed
 * option and looks up the XML document type for the signature file. readValues maps the wizard's
 * append and overwrite arguments to one exists action, defaulting to create new, and passes the
 * embed flag to the control. pageCommit maps the control's state back to the "append", "overwrite"
 * and "embedDocument" arguments.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.application.common.ui.AppendableLocatorSaveControl.EnumExistsAction;
import com.rentatix.application.common.ui.EmbeddableLocatorSaveControl;
import com.rentatix.application.wizard.LocatorSaveControl;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.ui.SignatureLocatorSavePage;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class XMLExternalSignatureLocatorSavePage extends
	SignatureLocatorSavePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public XMLExternalSignatureLocatorSavePage() {
		super(SignatureLocatorSavePage.NAME);
	}

	@Override
	protected LocatorSaveControl basicCreateLocatorControl(Composite parent) {
		return new EmbeddableLocatorSaveControl(parent, SWT.NONE);
	}

	protected EmbeddableLocatorSaveControl getLocatorSaveControl() {
		// Relies on basicCreateLocatorControl having supplied an EmbeddableLocatorSaveControl.
		return (EmbeddableLocatorSaveControl) super.getLocatorSaveControl();
	}

	protected IDocumentType getSignatureDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
			"com.rentatix.document.xml.XMLDocumentType");
	}

	@Override
	protected boolean pageCommit() {
		// The exists action is written only while the control is visible; otherwise earlier
		// "append" and "overwrite" values stay in the arguments.
		if (getLocatorSaveControl().isVisible()) {
			EnumExistsAction action = getLocatorSaveControl()
			.getCurrentExistsAction();
			boolean append = false;
			boolean overwrite = false;
			// APPEND gives append=true, overwrite=false; OVERWRITE gives the reverse; any other
			// action, such as CREATENEW, leaves both false.
			if (action == EnumExistsAction.APPEND) {
				append = true;
			} else if (action == EnumExistsAction.OVERWRITE) {
				overwrite = true;
			}
			getArgs().put("append", append);
			getArgs().put("overwrite", overwrite);
		}
		// The embed flag is written whether or not the control is visible.
		getArgs().put("embedDocument",
			getLocatorSaveControl().isCurrentEmbed());
		return super.pageCommit();
	}

	@Override
	protected void readValues() {
		super.readValues();
		IArgs wizardArgs = getWizard().getArgs();
		// Append is tested first, so when both flags are set the control shows APPEND.
		if (AttachmentLocatorStrategy.isAppend(wizardArgs)) {
			getLocatorSaveControl().setCurrentExistsAction(
				EnumExistsAction.APPEND);
		} else if (AttachmentLocatorStrategy.isOverwrite(wizardArgs)) {
			getLocatorSaveControl().setCurrentExistsAction(
				EnumExistsAction.OVERWRITE);
		} else {
			getLocatorSaveControl().setCurrentExistsAction(
				EnumExistsAction.CREATENEW);
		}
		getLocatorSaveControl().setCurrentEmbed(
			XMLDocumentExternalSigner.isEmbedDocument(wizardArgs));
	}
}
