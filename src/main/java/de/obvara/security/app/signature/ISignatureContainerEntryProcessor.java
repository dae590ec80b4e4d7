/*
 * Processes a signature container entry using an extra object o that may carry ready data for it,
 * as CommonValidationDataExtender.process does.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.signature.ISignatureContainerEntry;

import java.io.IOException;

public interface ISignatureContainerEntryProcessor {

	void process(Object o, ISignatureContainerEntry entry)
			throws SecurityApplicationException, IOException;

}
