/*
 * Defines how image documents are created: by wrapping an existing image container, by reading
 * every image of a locator's stream through ImageFileContainer.read, or as an empty PNG container.
 * The base type follows the format name the reader reported, lowercased, and falls back to png,
 * which is also the default extension and MIME type.
 */
package com.rentatix.document.image;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * The image document type (PNG, JPEG, GIF, BMP, TIFF ... as far as javax.imageio reads them).
 */
public class ImageDocumentType extends CommonDocumentType<ImageDocument, IImageContainer> {

	public static final String ID = "com.rentatix.document.image.ImageDocumentType"; //$NON-NLS-1$

	public ImageDocumentType() {
		super();
		setId(ID);
		setExtensions("png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	@Override
	protected ImageDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// The impl must be an IImageContainer; any other non-null object fails with a
		// ClassCastException.
		return new ImageDocument(this, locator, (IImageContainer) impl);
	}

	@Override
	protected ImageDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		// The stream is closed here even when reading fails, because closing the ImageInputStream
		// in read does not close the stream underneath.
		InputStream in = locator.getInputStream();
		try {
			return new ImageDocument(this, locator, ImageFileContainer.read(in));
		} finally {
			in.close();
		}
	}

	@Override
	protected ImageDocument basicCreateNew(IArgs args) {
		// A new document has no images and the format png, so its base type is png.
		return new ImageDocument(this, createLocator(null),
				new ImageFileContainer(Collections.emptyList(), "png")); //$NON-NLS-1$
	}

	@Override
	protected String getBaseName(Object impl) {
		return "image"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object impl) {
		// Containers of other kinds, and files whose reader gave no format name, get png.
		if (impl instanceof ImageFileContainer && ((ImageFileContainer) impl).getFormat() != null) {
			return ((ImageFileContainer) impl).getFormat().toLowerCase(java.util.Locale.ROOT);
		}
		return "png"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "png"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "image/png"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("ImageDocumentType.label"); //$NON-NLS-1$
	}
}
