/*
 * Base processor for image documents that builds display names from the document's locator and
 * caches a long name until clearCache runs. Each method casts getDocument to ImageDocument, so the
 * processor expects an image document.
 */
package com.rentatix.processor.document.image.common;

import com.rentatix.document.image.ImageDocument;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

public abstract class ImageProcessor extends CommonDocumentProcessor {

	private String longName = null;

	public ImageProcessor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void clearCache() {
		super.clearCache();
		// The long name is cached, so it must be dropped here or a changed locator would keep
		// showing the old name.
		this.longName = null;
	}

	public String getDocName() {
		ILocator locator = ((ImageDocument) getDocument()).getLocator();
		if (locator == null) {
			return getShortName();
		} else {
			return locator.getFullName();
		}
	}

	public ImageDocument getImageDocument() {
		return (ImageDocument) getDocument();
	}

	public String getLongName() {
		// Built once and cached: with no locator it stays the empty string, otherwise short name A
		// and full name x/y give [A] - x/y.
		if (longName == null) {
			if (((ImageDocument) getDocument()).getLocator() == null) {
				this.longName = ""; //$NON-NLS-1$
			} else {
				this.longName = "[" + getShortName() + "] - " + getDocName(); //$NON-NLS-2$ //$NON-NLS-1$
			}
		}
		return longName;
	}
}
