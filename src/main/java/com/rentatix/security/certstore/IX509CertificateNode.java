package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A certificate library leaf for a certificate or a key.
 * <p>
 * {@link #getType()} is a single bit: 1 unknown/unreadable, 2 key, 4 public key certificate, 8
 * attribute certificate.
 */
public interface IX509CertificateNode extends ICertificateNode {

	/**
	 * Each type is a single bit, so types combine into masks: 4 | 8 = 12 matches both kinds of
	 * certificate.
	 */
	public static final int TYPE_UNKNOWN = 1;

	public static final int TYPE_KEY = 2;

	public static final int TYPE_CERTIFICATE = 4;

	public static final int TYPE_ATTRIBUTE_CERTIFICATE = 8;

	/**
	 * This may throw when the entry cannot be read.
	 */
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException;

	public int getType();
}
