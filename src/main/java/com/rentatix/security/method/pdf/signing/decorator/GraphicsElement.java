package com.rentatix.security.method.pdf.signing.decorator;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.layout.element.PDLImage;
import de.obvara.pdf.signature.appearance.AppearanceElement;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * The icon of a signature appearance: an image placed into its box after the layout options
 * (scaling and alignment, see {@link AppearanceElement#getScaledBoundingBox(Rectangle2D)}).
 */
public class GraphicsElement extends AppearanceElement {

	private final PDLImage image;

	public GraphicsElement(PDLImage image, LayoutOptions layout) {
		super(layout);
		this.image = image;
	}

	public PDLImage getImage() {
		return image;
	}

	@Override
	public double getNaturalHeight() {
		// The natural size is the image's own size; the layout options then scale it to fit the
		// box.
		return image.getHeight();
	}

	@Override
	public double getNaturalWidth() {
		return image.getWidth();
	}

	/**
	 * Draw the image into the box it takes in <code>bounds</code>; an image that cannot be
	 * written is left out (logged).
	 */
	@Override
	public void writeOn(CSCreator cs, Rectangle2D bounds) {
		try {
			// The image is drawn into the scaled and aligned box, not the full bounds.
			image.writeOn(cs, getScaledBoundingBox(bounds));
		} catch (IOException e) {
			// The failure is only logged, so the rest of the appearance is still drawn without the
			// icon.
			PACKAGE.Log.log(Level.WARN, "signature icon not drawn: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}
}
