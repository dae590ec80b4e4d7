package de.obvara.security.crl;

import java.util.Date;

/**
 * The outcome of updating a CRL from its remote locations.
 */
public interface IUpdateResult {

	/**
	 * Set by CRL.update only when the update failed.
	 */
	public String getErrorMessage();

	/**
	 * The time the update started, taken before any download.
	 */
	public Date getTime();

	public boolean isSuccessful();
}
