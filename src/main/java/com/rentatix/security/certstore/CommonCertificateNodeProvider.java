package com.rentatix.security.certstore;

import java.util.List;

/**
 * Contributes top level nodes to the certificate library (devices, legacy store, ...). Providers
 * are installed as beans; the library asks all of them (see
 * {@link CertificateNodeTools#getCertificateNodeProviders()}).
 */
public abstract class CommonCertificateNodeProvider {

	protected CommonCertificateNodeProvider() {
		super();
	}

	/**
	 * The nodes to show at the top level of the library, never <code>null</code>.
	 */
	public abstract List<ICertificateNode> getCertificateNodes();
}
