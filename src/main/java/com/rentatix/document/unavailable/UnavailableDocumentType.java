/*
 * Document type for placeholder documents. Only creating a new document yields one: an
 * UnavailableDocument on a transient locator. Creating from a locator or from an implementation
 * object returns null. The name, type, extension and label are all "unavailable", and the MIME
 * type is "unavailable/unavailable".
 */
package com.rentatix.document.unavailable;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

public class UnavailableDocumentType extends CommonDocumentType<UnavailableDocument, Object> {

	static public final String ID = "com.rentatix.document.unavailable.UnavailableDocumentType"; //$NON-NLS-1$

	@Override
	protected UnavailableDocument basicCreateFromImpl(ILocator locator, Object source) {
		return null;
	}

	@Override
	protected UnavailableDocument basicCreateFromLocator(ILocator locator, IArgs args) {
		return null;
	}

	@Override
	protected UnavailableDocument basicCreateNew(IArgs args) {
		// Each call builds a fresh placeholder bound to this type instance.
		return new UnavailableDocument(this);
	}

	@Override
	protected String getBaseName(Object source) {
		return "unavailable"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object source) {
		return "unavailable"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "unavailable"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "unavailable/unavailable"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "unavailable"; //$NON-NLS-1$
	}

}
