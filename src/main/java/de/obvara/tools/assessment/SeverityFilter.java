/*
 * Filter that matches leaf statements of one exact severity, with ready instances for four of the
 * severities.
 */
package de.obvara.tools.assessment;

public class SeverityFilter implements IStatementFilter {

	public static final SeverityFilter ERROR = new SeverityFilter(
			StatementSeverity.ERROR);

	public static final SeverityFilter WARNING = new SeverityFilter(
			StatementSeverity.WARNING);

	public static final SeverityFilter INFORMATION = new SeverityFilter(
			StatementSeverity.INFORMATION);

	public static final SeverityFilter OK = new SeverityFilter(
			StatementSeverity.OK);

	private StatementSeverity severity;

	public SeverityFilter(StatementSeverity severity) {
		this.severity = severity;
	}

	@Override
	public boolean accept(IStatement statement) {
		// A statement with children, such as a non-empty composite, is rejected whatever its
		// severity; an empty composite reaches the severity test.
		if (!statement.getChildren().isEmpty()) {
			return false;
		}
		return severity == statement.getSeverity();
	}

}
