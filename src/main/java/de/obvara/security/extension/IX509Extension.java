package de.obvara.security.extension;

import java.io.IOException;

/**
 * An X.509 extension of a certificate, CRL or request: its OID, criticality and DER encoded
 * value (the content of the extension's OCTET STRING).
 */
public interface IX509Extension {

	public String getOid();

	/**
	 * Implementations may throw when encoding fails, and may return null when there is nothing to
	 * encode.
	 */
	public byte[] getValue() throws IOException;

	public boolean isCritical();
}
