/*
 * Holds the certificates realm name; the private constructor prevents instances.
 */
package com.rentatix.security.certstore.storage.db;

public class CertificatesRealm {

	public static final String NAME = "certificates";

	private CertificatesRealm() {
		// utility class
	}
}
