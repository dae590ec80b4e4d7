package de.obvara.tools.jface;

/**
 * Reports the outcome of a wizard (or a part of it) for its summary page: a summary text,
 * the exceptions and the warnings that occurred.
 */
public interface ISummaryProvider {

	/**
	 * An enclosing ExtendedWizard joins the parts' texts with newlines.
	 */
	public String getExceptionSummary();

	public String getSummary();

	public String getWarningSummary();

	public boolean hasExceptions();

	public boolean hasWarnings();
}
