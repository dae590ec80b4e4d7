/*
 * Shows a signed document as the root node, with one SignatureContainerStateNode per signature
 * container after the inherited children. The node is named after the local name of the document's
 * locator.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

/**
 * The node of a signed document: one child per signature container.
 */
public class SignedDocumentStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignedDocumentStateNode(IVSSignedDocument state) {
		super(state);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		// The containers are wrapped directly rather than through StateNodeTools, and without a
		// name, so each shows its default container name.
		for (IVSSignatureContainer container : getState().getSignatureContainerStates()) {
			addChild(children, new SignatureContainerStateNode(container));
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		// Walks from the state to the signed document, then the document, then the locator; if any
		// link is missing, the generic document name is used.
		if (getState().getSignedDocument() != null && getState().getSignedDocument().getDocument() != null) {
			ILocator locator = getState().getSignedDocument().getDocument().getLocator();
			if (locator != null) {
				return locator.getLocalName();
			}
		}
		return Msg.getString("SignedDocumentStateNode.DefaultName"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		// For an undefined state, shows the bundle's no-signatures text for this document's name
		// in place of the undefined-state message.
		return Msg.getString("SignedDocumentStateNode.MessageNoSignatures", getName()); //$NON-NLS-1$
	}

	@Override
	public IVSSignedDocument getState() {
		return (IVSSignedDocument) super.getState();
	}
}
