/*
 * Holds the name string "common" in a constant; the private constructor blocks instantiation.
 */
package de.obvara.model.common;

public class CommonRealm {

	public static final String NAME = "common";

	private CommonRealm() {
		// utility class
	}

}
