/*
 * Refers to a field already in the document through a given widget or, when there is none, the
 * field's first annotation; size and visibility are both read from that widget. Equality and hash
 * use only the field, so references to different widgets of one field are equal.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A field of the document, optionally one widget of it (else its first).
 */
public class ExistingFieldReference implements IFieldReference {

	private final PDAcroFormField field;

	private final PDWidgetAnnotation widget;

	public ExistingFieldReference(PDAcroFormField field, PDWidgetAnnotation widget) {
		this.field = field;
		this.widget = widget;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ExistingFieldReference && ((ExistingFieldReference) obj).field.equals(field);
	}

	@Override
	public PDAcroFormField getField() {
		return field;
	}

	@Override
	public String getName() {
		return field.getQualifiedName();
	}

	@Override
	public Point2D getSize() {
		PDWidgetAnnotation w = getWidget();
		if (w == null) {
			return null;
		}
		Rectangle2D rect = w.getRectangle().toNormalizedRectangle();
		return new Point2D.Double(rect.getWidth(), rect.getHeight());
	}

	/**
	 * The widget referred to, or null when the field has none.
	 */
	public PDWidgetAnnotation getWidget() {
		if (widget != null) {
			return widget;
		}
		List<?> widgets = field.getAnnotations();
		// The first annotation is cast to a widget; a field without annotations gives null, which
		// getSize passes on as a null size.
		return widgets.isEmpty() ? null : (PDWidgetAnnotation) widgets.get(0);
	}

	@Override
	public int hashCode() {
		return field.hashCode();
	}

	@Override
	public boolean isNew() {
		return false;
	}

	@Override
	public boolean isVisible() {
		Point2D size = getSize();
		PDWidgetAnnotation w = getWidget();
		// A null size ends the check before w is used; otherwise the widget needs positive width
		// and height and must be neither hidden nor no-view.
		return size != null && size.getX() > 0 && size.getY() > 0 && !w.isHidden() && !w.isNoView();
	}

	@Override
	public String toString() {
		return getName();
	}
}
