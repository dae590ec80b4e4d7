package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;

import java.awt.geom.Point2D;

/**
 * A (signature) field to use: an existing field of the document or one to be created.
 */
public interface IFieldReference {

	/**
	 * The field of the document, null for a new field.
	 */
	public PDAcroFormField getField();

	/**
	 * The (qualified) field name; for a new field the name it will get.
	 */
	public String getName();

	/**
	 * The size of the field's widget in points, null when it has none (invisible).
	 */
	public Point2D getSize();

	/**
	 * Whether the field is still to be created.
	 */
	public boolean isNew();

	/**
	 * Whether the field has a visible widget.
	 */
	public boolean isVisible();
}
