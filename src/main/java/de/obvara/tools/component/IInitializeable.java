package de.obvara.tools.component;

/**
 * An object created by a factory that wants to initialize itself in two steps: after the
 * constructor and after the factory has configured it.
 */
public interface IInitializeable {

	public void initializeAfterConstruction();

	/**
	 * Runs after the factory's configuration, so the settings are visible here.
	 */
	public void initializeAfterCreation();

}
