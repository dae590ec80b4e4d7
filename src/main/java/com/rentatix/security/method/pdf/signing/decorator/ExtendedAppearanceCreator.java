/*
 * Lays out and draws the visible part of a PDF signature field: a text element, a graphics
 * element, or both side by side or stacked. drawContents picks the drawing path from which
 * elements are set, and when both are set it sizes each one from the bounds it needs at minimum
 * and at most, then splits the available width or height between them through computeLayout and
 * computeProportional. The text, graphics and layout must be set before drawing, and every element
 * is written inside a saved and restored graphics state.
 */
package com.rentatix.security.method.pdf.signing.decorator;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.layout.element.PDLImage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.signature.appearance.AbstractLayeredAppearanceCreator;
import de.obvara.pdf.signature.appearance.AbstractTextElement;
import de.obvara.pdf.signature.appearance.AppearanceElement;
import de.obvara.pdf.signature.appearance.SimpleTextElement;
import de.obvara.tools.enumeration.common.EnumBlockLayout;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

import java.awt.geom.Rectangle2D;

/**
 * A simple creator for visual signature appearances.
 */
public class ExtendedAppearanceCreator extends
		AbstractLayeredAppearanceCreator<AbstractTextElement> {

	/**
	 * Splits a total length between two elements so the two parts always add up to width. When the
	 * minimums fit and at least one side can grow, each side gets its minimum plus a share of the
	 * spare room in proportion to how far it can grow. Example: min/max left 20/60, right 10/30,
	 * width 70 gives spare 40 shared 40:20, so left 20+26.67=46.67 and right 10+13.33=23.33.
	 * Otherwise the whole width is split in the ratio of the minimums.
	 */
	protected static void computeLayout(
			double minWidthLeft,
			double maxWidthLeft,
			double minWidthRight,
			double maxWidthRight,
			double width,
			IValueHolder<Double> widthLeftHolder,
			IValueHolder<Double> widthRightHolder) {
		if ((minWidthLeft + minWidthRight) > width
				|| (minWidthLeft == maxWidthLeft && minWidthRight == maxWidthRight)) {
			/*
			 * either the min widths don't fit or min and max are no range
			 */
			computeProportional(minWidthLeft, minWidthRight, width,
					widthLeftHolder, widthRightHolder);
		} else {
			/*
			 * width fits in the range and loss aware layout makes sense
			 */
			double hLoss = maxWidthLeft - minWidthLeft;
			// How far each side can grow beyond its minimum; a side with no range gets none of the
			// spare room.
			double wLoss = maxWidthRight - minWidthRight;
			double uniform = width - minWidthLeft - minWidthRight;
			computeProportional(hLoss, wLoss, uniform, widthLeftHolder,
					widthRightHolder);
			// The shares only cover the spare room, so the minimums are added back here.
			widthLeftHolder.set(minWidthLeft + widthLeftHolder.get());
			widthRightHolder.set(minWidthRight + widthRightHolder.get());
		}
	}

	/**
	 * Gives the left part widthLeft/(widthLeft+widthRight) of width and the right part the rest.
	 * Example: 30 and 10 over 80 gives 60 and 20.
	 */
	protected static void computeProportional(
			double widthLeft,
			double widthRight,
			double width,
			IValueHolder<Double> widthLeftHolder,
			IValueHolder<Double> widthRightHolder) {
		double div = widthLeft
				* (width / (widthLeft + widthRight));
		widthLeftHolder.set(div);
		widthRightHolder.set(width - div);
	}
	
	/**
	 * The image element; null means no graphics are drawn.
	 */
	private AppearanceElement graphics;

	/**
	 * Placement of text against the graphics; read only when both are present.
	 */
	private EnumBlockLayout layout;

	private LayoutOptions textLayoutOptions;

	/**
	 * Places left at bounds.minX and right flush with bounds.maxX, so the 5 points taken off the
	 * width become the gap between them. The minimum width comes from an empty box, the maximum
	 * from a box 10000 wide at the full height.
	 */
	protected void computeHorizontalLayout(AppearanceElement leftRenderer,
			AppearanceElement rightRenderer,
			IValueHolder<Rectangle2D> leftBoundsHolder,
			IValueHolder<Rectangle2D> rightBoundsHolder, Rectangle2D bounds) {
		// reserve a little padding
		double width = bounds.getWidth() - 5;
		double y = bounds.getY();
		double height = bounds.getHeight();

		Rectangle2D lMinRect = leftRenderer
				.getScaledBoundingBox(new Rectangle2D.Double());
		double lMinWidth = lMinRect.getWidth();
		Rectangle2D lMaxRect = leftRenderer
				.getScaledBoundingBox(new Rectangle2D.Double(0, 0, 10000, height));
		double lMaxWidth = lMaxRect.getWidth();
		Rectangle2D rMinRect = rightRenderer
				.getScaledBoundingBox(new Rectangle2D.Double());
		double rMinWidth = rMinRect.getWidth();
		Rectangle2D rMaxRect = rightRenderer
				.getScaledBoundingBox(new Rectangle2D.Double(0, 0, 10000, height));
		double rMaxWidth = rMaxRect.getWidth();
		IValueHolder<Double> lw = new ObjectHolder<Double>();
		IValueHolder<Double> rw = new ObjectHolder<Double>();
		computeLayout(lMinWidth, lMaxWidth, rMinWidth, rMaxWidth, width, lw, rw);
		leftBoundsHolder.set(new Rectangle2D.Double(bounds.getMinX(), y, lw
				.get(), height));
		double _rw = rw.get();
		rightBoundsHolder.set(new Rectangle2D.Double(bounds.getMaxX() - _rw, y,
				_rw, height));
	}

	/**
	 * Stacks the two elements: top ends at bounds.maxY and bottom starts at bounds.minY, so the 5
	 * points taken off the height fall between them. Minimum and maximum heights come from an
	 * empty box and a box 10000 tall at the full width.
	 */
	protected void computeVerticalLayout(AppearanceElement topRenderer,
			AppearanceElement bottomRenderer,
			IValueHolder<Rectangle2D> topBoundsHolder,
			IValueHolder<Rectangle2D> bottomBoundsHolder, Rectangle2D bounds) {
		// reserve a little padding
		double height = bounds.getHeight() - 5;
		double x = bounds.getX();
		double width = bounds.getWidth();

		Rectangle2D lMinRect = topRenderer
				.getScaledBoundingBox(new Rectangle2D.Double());
		double lMinHeight = lMinRect.getHeight();
		Rectangle2D lMaxRect = topRenderer
				.getScaledBoundingBox(new Rectangle2D.Double(0, 0, width, 10000));
		double lMaxHeight = lMaxRect.getHeight();
		Rectangle2D rMinRect = bottomRenderer
				.getScaledBoundingBox(new Rectangle2D.Double());
		double rMinHeight = rMinRect.getHeight();
		Rectangle2D rMaxRect = bottomRenderer
				.getScaledBoundingBox(new Rectangle2D.Double(0, 0, width, 10000));
		double rMaxHeight = rMaxRect.getHeight();
		IValueHolder<Double> th = new ObjectHolder<Double>();
		IValueHolder<Double> bh = new ObjectHolder<Double>();
		computeLayout(lMinHeight, lMaxHeight, rMinHeight, rMaxHeight, height,
				th, bh);
		double thh = th.get();
		topBoundsHolder.set(new Rectangle2D.Double(x, bounds.getMaxY() - thh, width,
				thh));
		bottomBoundsHolder.set(new Rectangle2D.Double(x, bounds.getMinY(), width, bh
				.get()));
	}

	protected void drawCaption(CSCreator cs, PDWidgetAnnotation widget,
			Rectangle2D bounds) {
		// The text pad is set up from the widget before writing.
		AbstractTextElement textElement = getText();
		textElement.initializeTextPad(widget);
		cs.saveState();
		textElement.writeOn(cs, bounds);
		cs.restoreState();
		postProcessText(cs);
	}

	protected void drawCaptionAndGraphics(CSCreator cs, PDWidgetAnnotation widget,
			Rectangle2D bounds) {
		AbstractTextElement textElement = getText();
		// Setup runs before the layout so the measured text sizes use the widget.
		textElement.initializeTextPad(widget);
		// Any layout that is neither horizontal nor vertical leaves both elements on the full
		// bounds, overlapping.
		Rectangle2D textBoundsHolder = bounds;
		Rectangle2D graphicsBoundsHolder = bounds;
		if (getLayout().isHorizontal()) {
			IValueHolder<Rectangle2D> textBoundsTHolder = new ObjectHolder<Rectangle2D>();
			IValueHolder<Rectangle2D> graphicsBoundsTHolder = new ObjectHolder<Rectangle2D>();
			// Holders are passed in renderer order, so the text holder still gets the text bounds
			// when the graphics come first.
			if (getLayout() == EnumBlockLayout.TEXT_LEFT_OF_ICON) {
				computeHorizontalLayout(textElement, graphics, textBoundsTHolder,
						graphicsBoundsTHolder, bounds);
			} else {
				computeHorizontalLayout(graphics, textElement, graphicsBoundsTHolder,
						textBoundsTHolder, bounds);
			}
			textBoundsHolder = textBoundsTHolder.get();
			graphicsBoundsHolder = graphicsBoundsTHolder.get();
		} else if (getLayout().isVertical()) {
			IValueHolder<Rectangle2D> textBoundsTHolder = new ObjectHolder<Rectangle2D>();
			IValueHolder<Rectangle2D> graphicsBoundsTHolder = new ObjectHolder<Rectangle2D>();
			if (getLayout() == EnumBlockLayout.TEXT_ABOVE_ICON) {
				computeVerticalLayout(textElement, graphics, textBoundsTHolder,
						graphicsBoundsTHolder, bounds);
			} else {
				computeVerticalLayout(graphics, textElement, graphicsBoundsTHolder,
						textBoundsTHolder, bounds);
			}
			textBoundsHolder = textBoundsTHolder.get();
			graphicsBoundsHolder = graphicsBoundsTHolder.get();
		}
		// Graphics go first, so the text is painted over them.
		if (graphicsBoundsHolder != null) {
			cs.saveState();
			graphics.writeOn(cs, graphicsBoundsHolder);
			cs.restoreState();
		}
		if (textBoundsHolder != null) {
			cs.saveState();
			textElement.writeOn(cs, textBoundsHolder);
			cs.restoreState();
		}
		postProcessText(cs);
	}

	@Override
	protected void drawContents(CSCreator cs, PDWidgetAnnotation widget,
			Rectangle2D bbox) {
		// When neither text nor graphics is set, nothing is drawn.
		if (isTextSelected()) {
			if (isGraphicsSelected()) {
				drawCaptionAndGraphics(cs, widget, bbox);
			} else {
				drawCaption(cs, widget, bbox);
			}
		} else if (isGraphicsSelected()) {
			drawGraphics(cs, widget, bbox);
		}
	}

	protected void drawGraphics(CSCreator cs, PDWidgetAnnotation widget,
			Rectangle2D bounds) {
		cs.saveState();
		getGraphics().writeOn(cs, bounds);
		cs.restoreState();
	}

	public AppearanceElement getGraphics() {
		return graphics;
	}

	public EnumBlockLayout getLayout() {
		return layout;
	}

	/**
	 * Created on first use, so callers never get null.
	 */
	public LayoutOptions getTextLayoutOptions() {
		if (textLayoutOptions == null) {
			textLayoutOptions = new LayoutOptions();
		}
		return textLayoutOptions;
	}

	protected boolean isGraphicsSelected() {
		return getGraphics() != null;
	}

	protected boolean isTextSelected() {
		return getText() != null;
	}

	protected void setGraphics(AppearanceElement renderer) {
		this.graphics = renderer;
	}

	/**
	 * A null image clears the graphics; otherwise the image is wrapped with its layout options.
	 */
	public void setGraphics(PDLImage contents, LayoutOptions layout) {
		if (contents == null) {
			graphics = null;
		} else {
			graphics = new GraphicsElement(contents, layout);
		}
	}

	/**
	 * @param layout
	 *            the layout to set
	 */
	public void setLayout(EnumBlockLayout layout) {
		this.layout = layout;
	}

	public void setText(String text, LayoutOptions layout) {
		// Empty text clears the text element, so isTextSelected turns false and only graphics are
		// drawn.
		if (StringTools.isEmpty(text)) {
			setText(null);
		} else {
			setText(new SimpleTextElement(text, layout));
		}
	}

}
