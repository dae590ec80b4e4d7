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
	 * Build the nodes the provider contributes.
	 */
	protected abstract List<ICertificateNode> createNodes();

	/**
	 * The nodes to show at the top level of the library, never <code>null</code>; built anew by
	 * default, providers keeping their nodes override this.
	 */
	public List<ICertificateNode> getCertificateNodes() {
		// A new list of new nodes is built on every call, so node identity is not kept between
		// calls. Providers needing stable nodes override this.
		return createNodes();
	}
}
