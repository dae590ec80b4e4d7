/*
 * An object feature that reads and writes a fill colour for a given context.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.feature.IObjectFeatureImpl;

public interface IFillSupport extends IObjectFeatureImpl {

	float[] getFillColor(Object context);

	void setFillColor(Object context, float[] rgb);

}
