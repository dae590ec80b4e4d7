package com.rentatix.document.unavailable;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.message.IMessageBundle;

/**
 * A document standing in for data that can not be shown right now.
 * 
 */
public class UnavailableDocument extends CommonDocument<Object> {

	final static public IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create the placeholder document on a transient locator.
	 * 
	 * @param type
	 *            The {@link IDocumentType} of the receiver.
	 */
	protected UnavailableDocument(IDocumentType type) {
		// Uses a transient locator titled from the message bundle with empty content, so no real
		// resource backs the document.
		super(type, new TransientLocator(Msg
				.getString("UnavailableDocument.title"), ""), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isChanged() {
		// Always unchanged, since the placeholder holds no content of its own.
		return false;
	}

}
