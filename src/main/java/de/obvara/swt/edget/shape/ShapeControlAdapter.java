package de.obvara.swt.edget.shape;

import java.awt.Shape;

/**
 * Adapter implementation for {@link IShapeControlListener}. Easier to use in
 * single use scenarios.
 * 
 */
public abstract class ShapeControlAdapter implements IShapeControlListener {

	/**
	 * Empty defaults so subclasses override only the callbacks they need.
	 */
	@Override
	public void canceled(ShapeEdget source) {
	}

	@Override
	public void defaultSelected(ShapeEdget source) {
	}

	@Override
	public void selected(ShapeEdget source) {
	}

	@Override
	public void shapeChanged(ShapeEdget source, Shape shape) {
	}

	@Override
	public void startGesture(ShapeEdget source) {
	}
	
}
