package de.obvara.security.ocsp;

import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.X509Extension;
import java.util.Date;

/**
 * Representation of a single OCSP status result.
 * <p>
 * Note that this result does only refer to single certificate.
 */
public interface IOCSPSingleResult extends X509Extension {

	/**
	 * Status codes returned by getStatus; anything neither unknown nor revoked counts as good.
	 */
	public static final int STATUS_UNKNOWN = 0;

	public static final int STATUS_GOOD = 1;

	public static final int STATUS_REVOKED = 2;

	public IX509Certificate getCertificate();

	public Date getNextUpdate();

	public int getRevocationReason();

	public Date getRevocationTime();

	public int getStatus();

	public Date getThisUpdate();

}
