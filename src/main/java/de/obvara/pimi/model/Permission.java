package de.obvara.pimi.model;

/**
 * The permission required by an artifact.
 */
public class Permission {

	public Permission() {
		super();
	}

}
