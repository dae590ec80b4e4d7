/*
 * Maps string keys to `ShapeStyle` values, with an overload that returns a caller-given default.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.swt.ShapeStyle;

public interface IShapeStyleRegistry {
	public ShapeStyle getStyle(String layerName);

	public ShapeStyle getStyle(String layerName, ShapeStyle defaultStyle);

	public void setStyle(String annotType, ShapeStyle style);
}
