/*
 * Collects document changes in insertion order and hands them out as subsequent changes.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;

import java.util.ArrayList;
import java.util.List;

/**
 * A default implementation of {@link IChangeProvider}.
 */
public class DefaultChangeProvider implements IChangeProvider {

	private List<IDocumentChange> changes;

	public DefaultChangeProvider() {
		super();
		changes = new ArrayList<IDocumentChange>();
	}

	public void addChange(IDocumentChange change) {
		changes.add(change);
	}

	/**
	 * A null list throws NullPointerException from addAll.
	 */
	public void addChanges(List<IDocumentChange> aChanges) {
		changes.addAll(aChanges);
	}

	@Override
	public List<IDocumentChange> getSubsequentChanges() {
		// Returns the internal list itself, so changes added later also show in a list obtained
		// earlier, and edits by callers reach this provider.
		return changes;
	}
}
