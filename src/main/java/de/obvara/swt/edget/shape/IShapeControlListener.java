/*
 * Receives notifications about a ShapeEdget: cancel, selection, default selection, a shape change
 * with the previous shape, and gesture start.
 */
package de.obvara.swt.edget.shape;

import java.awt.Shape;

public interface IShapeControlListener {

	public void canceled(ShapeEdget element);

	public void defaultSelected(ShapeEdget element);

	public void selected(ShapeEdget element);

	public void shapeChanged(ShapeEdget element, Shape oldShape);

	public void startGesture(ShapeEdget element);

}
