package de.obvara.pdf.app.text;

import de.obvara.pdf.content.text.CSTextElement;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects the glyphs of a page (coordinates in the page's user space): those inside a rectangle
 * or, following the text flow, those from the glyph next to one point to the glyph next to
 * another.
 */
public class TextSelector {

	private final PDDocument document;

	private ITextLayoutProvider layoutProvider = FullLayoutProvider.INSTANCE;

	public TextSelector(PDDocument document) {
		this.document = document;
	}

	/**
	 * Index of the glyph whose box is nearest to the point, or -1 when there are no glyphs. The
	 * distance is zero inside a box. Point (0,0) and a box x 3..5, y 4..6 give dx 3, dy 4 and a
	 * squared distance of 25.
	 */
	private static int closest(List<CSTextElement> elements, double x, double y) {
		int result = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < elements.size(); i++) {
			Rectangle2D r = elements.get(i).getRect();
			double dx = Math.max(Math.max(r.getMinX() - x, 0), x - r.getMaxX());
			double dy = Math.max(Math.max(r.getMinY() - y, 0), y - r.getMaxY());
			// The squared distance is enough for comparing and needs no square root.
			double distance = Point2D.distanceSq(0, 0, dx, dy);
			// Strictly less, so on a tie the first glyph in content order wins.
			if (distance < best) {
				best = distance;
				result = i;
			}
		}
		return result;
	}

	public PDDocument getDocument() {
		return document;
	}

	/**
	 * The glyphs in content order from the one next to (x0, y0) to the one next to (x1, y1).
	 */
	public List<CSTextElement> getElementsFloating(PDPage page, double x0, double y0, double x1, double y1) {
		List<CSTextElement> elements = layoutProvider.getLayout(page);
		int i0 = closest(elements, x0, y0);
		int i1 = closest(elements, x1, y1);
		// Both are negative together, and only for a page without glyphs.
		if (i0 < 0 || i1 < 0) {
			return new ArrayList<>();
		}
		// The points may come in either order, and both end glyphs are included. The copy keeps
		// the caller's changes out of the cached layout.
		return new ArrayList<>(elements.subList(Math.min(i0, i1), Math.max(i0, i1) + 1));
	}

	/**
	 * The glyphs whose centers lie within the rectangle of the two corners.
	 */
	public List<CSTextElement> getElementsWithin(PDPage page, double x0, double y0, double x1, double y1) {
		Rectangle2D area = new Rectangle2D.Double(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0),
				Math.abs(y1 - y0));
		List<CSTextElement> result = new ArrayList<>();
		for (CSTextElement element : layoutProvider.getLayout(page)) {
			Rectangle2D r = element.getRect();
			// Rectangle2D.contains excludes the right and top edges, so an area of zero width or
			// height selects nothing.
			if (area.contains(r.getCenterX(), r.getCenterY())) {
				result.add(element);
			}
		}
		return result;
	}

	public ITextLayoutProvider getLayoutProvider() {
		return layoutProvider;
	}

	public void setLayoutProvider(ITextLayoutProvider layoutProvider) {
		this.layoutProvider = layoutProvider;
	}
}
