package com.rentatix.security.certstore;

import javax.annotation.PostConstruct;

/**
 * Bean installing the certificate store at start (declared in the instrument
 * <code>com.rentatix.security</code>), after the virtual keystore storage beans.
 */
public class CertificateStoreInstaller {

	@PostConstruct
	public void install() {
		// The first call installs the environment; the returned store is not needed.
		CertificateStore.get();
	}
}
