package de.obvara.tools.reporter;

/**
 * An object whose reports go to the reporters added to it.
 */
public interface IReporterSupport {

	/**
	 * Reports made after this call also go to reporter.
	 */
	public void addReporter(IReporter reporter);

	public void removeReporter(IReporter reporter);
}
