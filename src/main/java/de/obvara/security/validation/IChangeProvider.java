package de.obvara.security.validation;

import java.io.IOException;
import java.util.List;

/**
 * Reveals the changes made to a document after a signature.
 */
public interface IChangeProvider {

	/**
	 * @return The changes after the signed revision, in the element type the
	 *         caller works with (e.g. PDF document changes).
	 * @throws IOException
	 *             The changes could not be determined.
	 */
	public <T extends IDocumentChange> List<T> getSubsequentChanges() throws IOException;

}
