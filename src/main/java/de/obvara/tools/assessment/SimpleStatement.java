/*
 * Leaf statement with its own settable severity and no children. When not given, the severity is
 * OK and the label is "n.a.".
 */
package de.obvara.tools.assessment;

import de.obvara.tools.collection.ListTools;

import java.util.Collections;
import java.util.List;

public class SimpleStatement extends Statement {

	private StatementSeverity severity;

	public SimpleStatement(Object subject) {
		this(subject, StatementSeverity.OK, "n.a.");
	}

	public SimpleStatement(Object subject, StatementSeverity severity,
			String label) {
		super(subject);
		this.severity = severity;
		// The given label replaces any label the base constructor copied from an
		// IPresentationSupport subject, while the copied tip, description and icon stay.
		setLabel(label);
	}

	public SimpleStatement(Object subject, String label) {
		this(subject, StatementSeverity.OK, label);
	}

	@Override
	public List getChildren() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public StatementSeverity getSeverity() {
		return severity;
	}

	@Override
	public List listStatements(IStatementFilter filter) {
		if (filter.accept(this)) {
			return ListTools.with(this);
		}
		return Collections.EMPTY_LIST;
	}

	public void setSeverity(StatementSeverity severity) {
		this.severity = severity;
	}
}
