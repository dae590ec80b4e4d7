package de.obvara.tools.feature;

import java.util.List;

/**
 * Holds the implementations of features.
 */
public interface IObjectFeatureRegistry {

	/**
	 * @return the first implementation of the feature that supports the object, or null
	 */
	public IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object object);

	/**
	 * @return the implementations registered for the feature
	 */
	public List<IObjectFeatureImpl> lookupFeatureImpls(IObjectFeature feature);

	/**
	 * In ObjectFeatureRegistry the impl must be an instance of the feature's implementation type;
	 * registering it twice adds it twice.
	 */
	public void registerFeatureImpl(IObjectFeature feature, IObjectFeatureImpl impl);

	/**
	 * Removes one occurrence; unknown pairs are ignored.
	 */
	public void unregisterFeatureImpl(IObjectFeature feature, IObjectFeatureImpl impl);

}
