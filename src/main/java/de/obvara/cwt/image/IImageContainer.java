package de.obvara.cwt.image;

import java.io.IOException;

/**
 * The images of an image file (one or more).
 */
public interface IImageContainer {

	/**
	 * The image at the index (from 0), or null if it can not be read.
	 */
	public IImageEntry getImageAt(int index);

	/**
	 * Valid indexes for getImageAt run from 0 to this count minus 1.
	 */
	public int getImageCount();

	/**
	 * The metadata of the file.
	 * 
	 * @throws IOException
	 *             if it can not be read (by default: the container keeps none)
	 */
	public default IImageMetadata getMetadata() throws IOException {
		throw new IOException("no image metadata in " + getClass().getName()); //$NON-NLS-1$
	}

}
