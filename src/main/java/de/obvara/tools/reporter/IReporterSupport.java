package de.obvara.tools.reporter;

/**
 * An object with its own reporter.
 */
public interface IReporterSupport {

	public IReporter getReporter();
}
