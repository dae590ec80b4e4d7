package com.rentatix.security.document.signing.ui;

import com.rentatix.application.wizard.LocatorSavePage;
import com.rentatix.security.document.signing.DeviceBasedDocumentSigner;

import de.obvara.document.model.IDocumentType;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Asks where the signature is written (arg <code>destination</code>); the file dialog offers the
 * extensions of the signature's document type.
 */
public class SignatureLocatorSavePage extends LocatorSavePage {

	public static final String NAME = SignatureLocatorSavePage.class.getName();

	public SignatureLocatorSavePage(String pageName) {
		super(pageName);
		setArgumentNameLocator(DeviceBasedDocumentSigner.ARG_DESTINATION);
		setTitle(PACKAGE.Messages.getString("SignatureLocatorSavePage.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		// Filters are set before the super call builds the body. For example, extensions {"pdf",
		// "xml"} become {"*.pdf", "*.xml"} under one filter name, the type label.
		IDocumentType type = getSignatureDocumentType();
		if (type != null && type.getExtensions() != null) {
			String[] extensions = new String[type.getExtensions().length];
			for (int i = 0; i < extensions.length; i++) {
				extensions[i] = "*." + type.getExtensions()[i]; //$NON-NLS-1$
			}
			setFilterExtensions(extensions);
			setFilterNames(new String[] { type.getLabel() });
		}
		return super.createControlBody(parent);
	}

	/**
	 * The type of the document the signature is written to, <code>null</code> for any.
	 */
	protected IDocumentType getSignatureDocumentType() {
		// Subclasses override this. Null leaves the filters unset.
		return null;
	}
}
