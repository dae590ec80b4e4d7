package de.obvara.security.validation;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Where a piece of validation data (CRL, OCSP response, certificate) came from.
 */
public interface IOrigin extends IPresentationSupport {

	/**
	 * @return <code>true</code> if the data was fetched from outside the validated
	 *         document and its parameters.
	 */
	public boolean isExternal();

}
