package de.obvara.cwt.image;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * An image of an {@link IImageContainer} (e.g. a page of a multi-page TIFF), at its index.
 */
public interface IImageEntry extends IImage, IAttributeSupport {

	/**
	 * The container that holds this image at getIndex().
	 */
	public IImageContainer getContainer();

	/**
	 * The index of the image in its container (from 0).
	 */
	public int getIndex();

}
