package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Shared certificate, trust flag and string properties of a key store entry.
 */
public interface ICertificateSupport {

	/**
	 * @return the certificate
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException;

	public boolean isTrusted();

	public void setTrusted(boolean trusted);

	public Map<String, String> getProperties();

	public String getProperty(String key);

	/**
	 * Hint: setting null clears the key!
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, String value);

}
