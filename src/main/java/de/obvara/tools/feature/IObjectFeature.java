package de.obvara.tools.feature;

/**
 * A feature objects may have (e.g. "border"), implemented for them by {@link IObjectFeatureImpl}s
 * of the feature's implementation type.
 */
public interface IObjectFeature {

	/**
	 * CustomFeature compares features by this id alone.
	 */
	public String getId();

	/**
	 * @return the interface the implementations of the feature implement
	 */
	public Class<? extends IObjectFeatureImpl> getImplType();

}
