/*
 * Validation state of one signature container entry, carrying the entry itself and its creation
 * date.
 */
package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureContainerEntry;

import java.util.Date;

public interface IVSSignatureContainerEntry extends IValidationState {

	public Date getCreationDate();

	public ISignatureContainerEntry getEntry();

}
