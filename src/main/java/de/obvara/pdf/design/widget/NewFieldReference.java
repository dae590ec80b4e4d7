package de.obvara.pdf.design.widget;

import de.obvara.pdf.design.tools.PageSelector;
import de.obvara.pdf.design.tools.StaticSinglePageSelector;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * A field to be created: base name (made unique in the document), visibility, position and size
 * in a distance unit ("scaled"), alignment of the position on the page, the pages to place it on
 * and further attributes (appearance settings).
 */
public class NewFieldReference implements IFieldReference {

	private final PDDocument document;

	private final String baseName;

	private boolean visible;

	/**
	 * Starts as 0 by 0 at the origin until a rectangle, position or size is set.
	 */
	private Rectangle2D rectScaled = new Rectangle2D.Double();

	/**
	 * Defaults: points, aligned to the bottom left.
	 */
	private EnumDistanceUnit distanceUnit = EnumDistanceUnit.PT;

	private EnumHAlign hAlign = EnumHAlign.LEFT;

	private EnumVAlign vAlign = EnumVAlign.BOTTOM;

	/**
	 * Stays null unless set or given by the rectangle constructor; callers must allow for that.
	 */
	private PageSelector pageSelector;

	/**
	 * Handed out as is by getAttributes, so callers change the attributes through that map.
	 */
	private final Map<String, Object> attributes = new HashMap<>();

	public NewFieldReference(PDDocument document, String baseName) {
		this.document = document;
		this.baseName = baseName;
	}

	/**
	 * A visible field at <code>rect</code> (points) on page <code>pageIndex</code>.
	 */
	public NewFieldReference(PDDocument document, String baseName, Rectangle2D rect, int pageIndex) {
		this(document, baseName);
		this.visible = true;
		// Cloned so later changes to the caller's rectangle do not move the field. The unit is
		// still points here, matching rect.
		this.rectScaled = (Rectangle2D) rect.clone();
		this.pageSelector = new StaticSinglePageSelector(pageIndex);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * None yet: the field is still to be created.
	 */
	@Override
	public PDAcroFormField getField() {
		return null;
	}

	public String getBaseName() {
		return baseName;
	}

	public PDDocument getDocument() {
		return document;
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	public EnumHAlign getHAlign() {
		return hAlign;
	}

	/**
	 * The base name, numbered (from 1) until no field of the document has it.
	 */
	@Override
	public String getName() {
		PDAcroForm form = document == null ? null : document.getAcroForm();
		// Worked out anew on every call, so the name changes once a field of that name exists.
		// Example: with Sig and Sig1 present, base "Sig" gives "Sig2".
		if (form == null || form.getField(baseName) == null) {
			return baseName;
		}
		int i = 1;
		while (form.getField(baseName + i) != null) {
			i++;
		}
		return baseName + i;
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	/**
	 * Position and size in the distance unit.
	 */
	public Rectangle2D getRectScaled() {
		// The held rectangle itself: changing it changes this reference.
		return rectScaled;
	}

	/**
	 * Position and size in points.
	 */
	public Rectangle2D getRect() {
		return new Rectangle2D.Double(distanceUnit.toBase(rectScaled.getX()), distanceUnit.toBase(rectScaled.getY()),
				distanceUnit.toBase(rectScaled.getWidth()), distanceUnit.toBase(rectScaled.getHeight()));
	}

	@Override
	public Point2D getSize() {
		// An invisible field has no size, whatever the rectangle holds.
		if (!visible) {
			return null;
		}
		Rectangle2D rect = getRect();
		return new Point2D.Double(rect.getWidth(), rect.getHeight());
	}

	public EnumVAlign getVAlign() {
		return vAlign;
	}

	@Override
	public boolean isNew() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		// null falls back to points. The rectangle is not converted, so its numbers are read in
		// the new unit.
		this.distanceUnit = distanceUnit == null ? EnumDistanceUnit.PT : distanceUnit;
	}

	public void setHAlign(EnumHAlign hAlign) {
		this.hAlign = hAlign;
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	public void setPositionScaled(Point2D position) {
		// Replaces the rectangle, keeping its size; one obtained earlier from getRectScaled is
		// left unchanged.
		rectScaled = new Rectangle2D.Double(position.getX(), position.getY(), rectScaled.getWidth(),
				rectScaled.getHeight());
	}

	public void setRectScaled(Rectangle2D rect) {
		// Cloned for the same reason as in the constructor.
		rectScaled = (Rectangle2D) rect.clone();
	}

	public void setSizeScaled(Point2D size) {
		rectScaled = new Rectangle2D.Double(rectScaled.getX(), rectScaled.getY(), size.getX(), size.getY());
	}

	public void setVAlign(EnumVAlign vAlign) {
		this.vAlign = vAlign;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public String toString() {
		return getName();
	}
}
