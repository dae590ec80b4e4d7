package com.rentatix.security.app.validation;

import de.obvara.cwt.image.IImage;
import de.obvara.cwt.swt.image.CwtSwtImage;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.graphics.ImageData;

/**
 * The various images for the different kinds of signature validation states.
 * 
 */
public enum SignatureStateImage {
	EMPTY("/icons/quill"),
	UNKNOWN("/icons/quill-unknown"),
	VALID("/icons/quill-ok"),
	INVALID("/icons/quill-no"),
	WARNING("/icons/quill-maybe");

	private String iconName;

	/**
	 * One image per EnumIconSize item, loaded lazily on first request and kept by this enum
	 * constant for its lifetime.
	 */
	private IImage[] images;

	/**
	 * 
	 * @param iconName
	 *            The icon base name of the icons in this category.
	 */
	SignatureStateImage(String iconName) {
		this.iconName = iconName;
	}

	/**
	 * 
	 * @param size
	 *            The view size of the icon.
	 * 
	 * @return The image of this category in the specified view size.
	 */
	public IImage getImage(EnumIconSize size) {
		loadImages();
		// The size code is used as the array index and clamped to the loaded range, so an
		// out-of-range code gives the nearest available size.
		int imgCountIndex = size.getCode();
		if (imgCountIndex < 0) {
			imgCountIndex = 0;
		}
		if (imgCountIndex >= images.length) {
			imgCountIndex = images.length - 1;
		}
		return images[imgCountIndex];
	}

	private void loadImages() {
		if (images != null) {
			return;
		}
		EnumItem[] items = EnumIconSize.META.getItems();
		images = new IImage[items.length];
		// The index i follows the order of META.getItems(), which getImage assumes matches each
		// size's code.
		for (int i = 0; i < items.length; i++) {
			EnumIconSize size = (EnumIconSize) items[i];
			ImageData data = SWTTools.loadImageData(iconName, getClass(),
					getClass().getClassLoader(), size, false);
			images[i] = new CwtSwtImage(data);
		}
	}
}
