/*
 * Resolver that produces an X.509 certificate; read and parse failures surface as checked
 * exceptions.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface ICertificateResolver extends IResolver {

	/**
	 * @return the certificate
	 */
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException;
}
