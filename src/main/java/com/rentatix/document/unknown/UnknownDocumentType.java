/*
 * Fallback document type that wraps any resource as an opaque UnknownDocument without reading or
 * parsing its content. Every descriptive string is built from the single constant, which gives the
 * MIME type unknown/unknown.
 */
package com.rentatix.document.unknown;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StringLocator;

public class UnknownDocumentType extends
		CommonDocumentType<UnknownDocument, Object> {

	static public final String ID = "com.rentatix.document.unknown.UnknownDocumentType"; //$NON-NLS-1$
	
	static private final String UNKNOWN = "unknown"; //$NON-NLS-1$

	@Override
	protected UnknownDocument basicCreateFromImpl(ILocator locator,
			Object source) {
		return null;
	}

	@Override
	protected UnknownDocument basicCreateFromLocator(ILocator locator,
			IArgs args) {
		// Any locator is accepted, and the UnknownDocument constructor marks it read-only, so the
		// caller's locator object itself is changed.
		return new UnknownDocument(this, locator);
	}

	@Override
	protected UnknownDocument basicCreateNew(IArgs args) {
		// A new document sits on a string locator built from two empty strings, which the
		// constructor also marks read-only.
		return new UnknownDocument(this, new StringLocator("",""));
	}

	@Override
	protected String getBaseName(Object source) {
		return UNKNOWN; 
	}

	@Override
	protected String getBaseType(Object source) {
		return UNKNOWN; 
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return UNKNOWN; 
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return UNKNOWN + "/" + UNKNOWN; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return UNKNOWN; 
	}
	
}
