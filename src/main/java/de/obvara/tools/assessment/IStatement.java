package de.obvara.tools.assessment;

import de.obvara.tools.action.IAction;

import java.util.List;

/**
 * A finding about a subject, possibly nested, with optional fix actions.
 */
public interface IStatement {

	public static final String ARGNAME_STATEMENT = "statement";

	/**
	 * Records that a fix action was performed for this statement.
	 */
	public void addPerformedAction(IAction action);

	public List<IAction> getActions();

	public List<IStatement> getChildren();

	public Object getDetail();

	public IStatement getParent();

	public StatementSeverity getSeverity();

	/**
	 * Get the original object for which this statement was generated.
	 * 
	 * @return The original object for which this statement was generated.
	 */
	public Object getSubject();

	/**
	 * True if this statement needs no fix or if actions are available to fix
	 * it.
	 * 
	 * @return True if this statement needs no fix or if actions are available
	 *         to fix it.
	 */
	public boolean isFixable();

	/**
	 * True when the statement no longer needs fixing.
	 */
	public boolean isFixed();

	/**
	 * True if the given action was recorded as performed.
	 */
	public boolean isPerformedAction(IAction action);

	/**
	 * Get a list of this and all child statements accepted by the filter.
	 * 
	 * @param filter
	 *            The filter for the statements.
	 * @return A List of IStatement instances
	 */
	public List<IStatement> listStatements(IStatementFilter filter);

	/**
	 * True if this statement needs to be fixed.
	 * 
	 * @return True if this statement needs to be fixed.
	 */
	public boolean needsFix();

	/**
	 * Sets the parent this statement belongs to.
	 */
	public void setParent(IStatement statement);

	/**
	 * Set the original object for which this statement was generated.
	 * 
	 * @param subject
	 *            The original object for which this statement was generated.
	 */
	public void setSubject(Object subject);
}
