/*
 * Flattens a statement tree into one list of actions: a statement's own actions come first, then
 * those of its children in their order, depth first. Null statements and null action or child
 * lists are skipped, so a null tree yields an empty list.
 */
package de.obvara.tools.assessment;

import de.obvara.tools.action.IAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for statements.
 */
public class StatementTools {

	/**
	 * The actions of statement and of all statements below it, depth first.
	 */
	public static List<IAction> getAllActions(IStatement statement) {
		List<IAction> result = new ArrayList<IAction>();
		collectActions(statement, result);
		return result;
	}

	protected static void collectActions(IStatement statement, List<IAction> result) {
		if (statement == null) {
			return;
		}
		List<IAction> actions = statement.getActions();
		if (actions != null) {
			result.addAll(actions);
		}
		List<IStatement> children = statement.getChildren();
		if (children != null) {
			for (IStatement child : children) {
				collectActions(child, result);
			}
		}
	}

	private StatementTools() {
	}
}
