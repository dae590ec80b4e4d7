package de.obvara.security.validation;

import java.util.List;

/**
 * Reveals the changes made to a document after a signature.
 */
public interface IChangeProvider {

	public List<IDocumentChange> getSubsequentChanges();

}
