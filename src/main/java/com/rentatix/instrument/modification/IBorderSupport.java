/*
 * An object feature that reads and writes border colour and line width, each relative to a
 * caller-supplied context.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.feature.IObjectFeatureImpl;

public interface IBorderSupport extends IObjectFeatureImpl {

	void setBorderColor(Object context, float[] rgb);

	void setLineWidth(Object context, float width);
    
    float getLineWidth(Object context);
    
	float[] getBorderColor(Object context);

}
