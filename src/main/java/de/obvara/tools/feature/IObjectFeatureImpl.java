package de.obvara.tools.feature;

/**
 * Implements a feature for the objects it supports.
 */
public interface IObjectFeatureImpl {

	/**
	 * Decides whether lookupFeatureImpl picks this implementation for the object.
	 */
	public boolean supports(Object object);

}
