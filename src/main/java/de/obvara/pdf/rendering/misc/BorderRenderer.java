package de.obvara.pdf.rendering.misc;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.PageRenderingOption;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Draws a thin frame around the crop box of a page on screen (never when printing).
 */
public class BorderRenderer extends CommonPageRenderer {

	/**
	 * Gray by default. setColor stores the given color as it is.
	 */
	private Color color = Color.GRAY;

	public Color getColor() {
		return color;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void renderPage(PDPage page, Map renderOptions, IGraphicsContext context) {
		// Nothing is drawn for a null page or in print mode.
		if (page == null || PageRenderingOption.isPrintMode(renderOptions)) {
			return;
		}
		// Normalized, so a crop box given with swapped corners is still framed.
		Rectangle2D box = page.getCropBox().toNormalizedRectangle();
		context.setForegroundColor(color);
		// one device pixel wide whatever the zoom
		context.setStroke(new BasicStroke(1f / getScale(context)));
		context.draw(box);
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
