/*
 * An object feature that reads and sets a bounding rectangle and reports whether resizing is
 * allowed.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.feature.IObjectFeatureImpl;

import java.awt.geom.Rectangle2D;

public interface ILayoutSupport extends IObjectFeatureImpl {

	Rectangle2D getRectangle(Object context);

	boolean isResizeable(Object context);

	void setRectangle(Object context, Rectangle2D r);

}
