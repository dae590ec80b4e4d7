/*
 * Named virtual key store entry: certificate and property support, plus an alias, a parent store
 * link and dispose.
 */
package de.obvara.security.virtualkeystore;

public interface IVirtualKeyStoreEntry extends ICertificateSupport {

	/**
	 * @return alias
	 */
	public String getAlias();

	public IVirtualKeyStore getParent();

	/**
	 * @param alias
	 *            <code>alias</code>
	 */
	public void setAlias(String alias);

	public void setParent(IVirtualKeyStore parent);

	public void dispose();

}
