package de.obvara.security.certificate;

/**
 * The base of trust a certificate or certificate provider belongs to (for example the
 * trusted list, a user's own store or a qualified root store).
 */
public interface ITrustBase {

	/**
	 * A label for display.
	 */
	public String getLabel();

	/**
	 * The type of the trust base; empty when unspecified.
	 */
	public String getType();
}
