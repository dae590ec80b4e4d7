/*
 * Predicate that listStatements uses to pick statements out of a statement tree.
 */
package de.obvara.tools.assessment;

public interface IStatementFilter {

	public boolean accept(IStatement statement);

}
