package com.rentatix.document.image;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

/**
 * An image document; its implementation is the container of its image(s) (one, or several
 * pages of a multi-page image).
 */
public class ImageDocument extends CommonDocument<IImageContainer> {

	/**
	 * An image document of the registered image document type.
	 */
	public ImageDocument(ILocator locator, IImageContainer container) {
		// Uses the type that the document outlet has registered under ImageDocumentType.ID.
		this(DocumentOutlet.get().lookupDocumentType(ImageDocumentType.ID), locator, container);
	}

	public ImageDocument(IDocumentType type, ILocator locator, IImageContainer container) {
		super(type, locator, container);
	}

	/**
	 * Returns the document's implementation object itself.
	 */
	public IImageContainer getImageContainer() {
		return getImpl();
	}
}
