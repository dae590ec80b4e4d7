/*
 * Statement node that holds child statements and derives its severity from them. Adding a child
 * sets this node as the child's parent. That link lets children inherit the subject and share
 * recorded actions through the root of the tree.
 */
package de.obvara.tools.assessment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CompositeStatement extends Statement {

	private List statements;

	public CompositeStatement(Object subject) {
		super(subject);
	}

	public void addStatement(IStatement statement) {
		// The child list is created on first add, so a composite that never receives children
		// holds no list.
		if (statements == null) {
			statements = new ArrayList(2);
		}
		statements.add(statement);
		// This link is what getSubject, addPerformedAction and isPerformedAction follow upward.
		statement.setParent(this);
	}

	/**
	 * Add an object as an element of this composite. If the object is not an
	 * IStatement a SimpleStatement is generated with a label containing the
	 * String.valueOf() of the object and the default severity
	 * 
	 * @param element
	 */
	public void addStatement(Object element) {
		if (element instanceof IStatement) {
			addStatement((IStatement) element);
		} else {
			SimpleStatement statement = new SimpleStatement(StatementSeverity.META.getDefault());
			statement.setLabel(String.valueOf(element));
			addStatement(statement);
		}
	}

	public void addStatements(List statements) {
		if (statements == null || statements.isEmpty()) {
			return;
		}
		for (Iterator iterator = statements.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			// Goes through the Object overload, so elements that are not statements get wrapped
			// rather than rejected.
			addStatement(element);
		}
	}

	@Override
	public List getChildren() {
		if (statements == null) {
			return Collections.EMPTY_LIST;
		}
		// A copy is returned, so callers cannot change the children through it.
		return new ArrayList(statements);
	}

	@Override
	public StatementSeverity getSeverity() {
		// Starts at the minimum severity and keeps any child severity that compares higher; with
		// no children the minimum is returned.
		StatementSeverity severity = (StatementSeverity) StatementSeverity.META
				.getMin();
		if (getChildren() != null) {
			for (Iterator it = getChildren().iterator(); it.hasNext();) {
				IStatement element = (IStatement) it.next();
				if (element.getSeverity().compareTo(severity) > 0) {
					severity = element.getSeverity();
				}
			}
		}
		return severity;
	}

	public boolean isEmpty() {
		return statements == null || statements.isEmpty();
	}

	@Override
	public List listStatements(IStatementFilter filter) {
		List result = new ArrayList();
		// Pre-order walk: this node comes before its descendants, and each child's matches follow
		// in child order.
		if (filter.accept(this)) {
			result.add(this);
		}
		if (getChildren() != null) {
			for (Iterator it = getChildren().iterator(); it.hasNext();) {
				IStatement element = (IStatement) it.next();
				result.addAll(element.listStatements(filter));
			}
		}
		return result;
	}
}
