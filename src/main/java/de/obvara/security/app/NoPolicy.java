package de.obvara.security.app;

/**
 * A policy that puts no constraint on the application.
 */
public class NoPolicy<T extends ISecurityApplication> extends
		CommonSecurityApplicationPolicy<T> {

	/**
	 * Inherits validate unchanged, so it behaves like the default policy.
	 */
	public NoPolicy() {
		super();
	}

}
