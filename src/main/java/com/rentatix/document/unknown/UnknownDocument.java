package com.rentatix.document.unknown;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class UnknownDocument extends CommonDocument<Object> {

	/**
	 * Create a read-only document on the given locator.
	 * 
	 * @param type
	 *            The {@link IDocumentType} of the receiver.
	 * @param locator
	 *            The locator pointing to the resource this instance is from.
	 *            It is made read-only.
	 */
	protected UnknownDocument(IDocumentType type, ILocator locator) {
		super(type, locator, null);
		// Marked read-only after the super call, so content is never written back through this
		// locator.
		locator.setReadOnly();
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void setLocator(ILocator locator) {
		super.setLocator(locator);
		// Every locator assigned later is made read-only as well, including a save target.
		locator.setReadOnly();
	}

}
