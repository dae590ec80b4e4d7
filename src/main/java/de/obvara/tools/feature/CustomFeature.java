/*
 * Holds a feature's id and the type its implementations must have, for use as a registry key.
 */
package de.obvara.tools.feature;

/**
 * A feature defined by its id and implementation type.
 */
public class CustomFeature implements IObjectFeature {

	private final String id;

	private final Class<? extends IObjectFeatureImpl> implType;

	public CustomFeature(String id, Class<? extends IObjectFeatureImpl> implType) {
		this.id = id;
		this.implType = implType;
	}

	@Override
	public boolean equals(Object obj) {
		// Only ids are compared, so any IObjectFeature with the same id, of whatever class, is
		// equal; hashCode agrees.
		return obj instanceof IObjectFeature && id.equals(((IObjectFeature) obj).getId());
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Class<? extends IObjectFeatureImpl> getImplType() {
		return implType;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "Feature " + id; //$NON-NLS-1$
	}
}
