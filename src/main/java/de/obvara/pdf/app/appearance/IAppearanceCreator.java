package de.obvara.pdf.app.appearance;

import de.obvara.pdf.pd.PDAnnotation;

import java.util.Map;

/**
 * Creates the appearance (/AP) of an annotation.
 */
public interface IAppearanceCreator {

	/**
	 * Create the appearance of <code>annotation</code>; <code>args</code> may be null.
	 */
	@SuppressWarnings("rawtypes")
	public void createAppearance(PDAnnotation annotation, Map args);
}
