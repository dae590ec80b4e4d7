/*
 * Validation state of a single file, with one state per signer.
 */
package de.obvara.directorysigner.validation;

import java.util.List;

public interface IVSSecureFile extends IVSSecureElement {

	public List<IVSSigner> getSignerStates();

}
