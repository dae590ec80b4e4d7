package de.obvara.tools.component;

/**
 * An object with an id.
 */
public interface IIdentifiable {

	public String getId();

}
