package com.rentatix.processor.document.image.common;

import de.obvara.cwt.image.IImageEntry;
import de.obvara.document.location.ILocationSupport;
import de.obvara.document.location.Location;

/**
 * A location object referring to an image entry.
 * 
 */
public class ImageLocation extends Location<IImageEntry> {

	/**
	 * Create a location for the supplied context
	 * 
	 * @param context
	 */
	public ImageLocation(ILocationSupport context) {
		// The context supplies the image entries this location can refer to.
		super(context);
	}


}
