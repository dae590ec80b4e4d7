package de.obvara.viewer.model;

import java.awt.geom.AffineTransform;

/**
 * A view with a transformation from model to device coordinates, scaled by a zoom mode or an
 * explicit scale.
 */
public interface ITransformationSupport {

	/**
	 * The scale (1.0 is the original size).
	 */
	public double getScale();

	/**
	 * The transformation from model to device coordinates (a copy).
	 */
	public AffineTransform getTransform();

	/**
	 * isFit() on the result tells whether the scale follows the view size.
	 */
	public EnumZoom getZoom();

	/**
	 * Set the scale; the zoom becomes {@link EnumZoom#Custom}.
	 */
	public void setScale(double scale);

	/**
	 * A fitting zoom makes the scale follow the view size.
	 */
	public void setZoom(EnumZoom zoom);

}
