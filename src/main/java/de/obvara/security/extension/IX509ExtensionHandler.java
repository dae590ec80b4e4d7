package de.obvara.security.extension;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Describes one kind of extension for display: its label and its value as text.
 */
public interface IX509ExtensionHandler {

	/**
	 * Display text; the handlers here take it from the package message bundle.
	 */
	public String getLabel();

	/**
	 * Dotted OID of the extension this handler reads.
	 */
	public String getOID();

	/**
	 * The value of this handler's extension in <code>ext</code> as text, null if absent.
	 */
	public String getStringValue(X509Extension ext) throws IOException;
}
