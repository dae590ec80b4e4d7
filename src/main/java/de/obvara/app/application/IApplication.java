package de.obvara.app.application;

/**
 * The running application (one per program), as seen by scripts and services.
 */
public interface IApplication {

	/**
	 * The name of the application.
	 */
	public String getName();

	/**
	 * The version of the application, <code>null</code> if unknown.
	 */
	public String getVersion();

}
