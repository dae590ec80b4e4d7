/*
 * Defines three feature keys, each built from a support interface's name and class; BORDER and
 * FILL key the per-element lookups in ModificationEnvironment.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.feature.CustomFeature;

/**
 * Feature keys for the modification support interfaces.
 */
public class ModificationFeatures {

	static public final CustomFeature LAYOUT = new CustomFeature(
			ILayoutSupport.class.getName(), ILayoutSupport.class);

	static public final CustomFeature BORDER = new CustomFeature(
			IBorderSupport.class.getName(), IBorderSupport.class);

	static public final CustomFeature FILL = new CustomFeature(
			IFillSupport.class.getName(), IFillSupport.class);

}
