package de.obvara.security.provider;

import java.security.Provider;

/**
 * The obvara crypto provider
 * 
 * 
 */
public final class ObvaraProvider extends Provider {

	/**
	 * Name used to remove and re-add this provider in ObvaraProviderInstaller.
	 */
	static public final String NAME = "obvara"; //$NON-NLS-1$

	static public final double VERSION = 1.0;

	static public final String INFO = "obvara provider"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public ObvaraProvider() {
		super(NAME, VERSION, INFO);
		// Each service entry maps "Type.Algorithm" to an implementation class name loaded by the
		// JCA framework; the "ImplementedIn" entries are attributes of that service.
		put("KeyStore.MultiFile", //$NON-NLS-1$
				"de.obvara.security.keystore.MultiFileKeyStore"); //$NON-NLS-1$
		put("KeyStore.MultiFile ImplementedIn", "Software");
		put("KeyStore.VirtualKeyStore", //$NON-NLS-1$
				"de.obvara.security.virtualkeystore.VirtualKeyStoreSpi"); //$NON-NLS-1$
		put("KeyStore.VirtualKeyStore ImplementedIn", "Software");
		// The LDAP cert store has no ImplementedIn attribute, unlike the key stores.
		put("CertStore.LDAP", //$NON-NLS-1$
				"de.obvara.security.keystore.LDAPCertStoreSpi"); //$NON-NLS-1$
		put("KeyStore.PKCS#7", //$NON-NLS-1$
				"de.obvara.security.method.pkcs7.keystore.PKCS7KeyStoreSpi"); //$NON-NLS-1$
		put("KeyStore.PKCS#7 ImplementedIn", "Software");
		put("KeyStore.X509", //$NON-NLS-1$
				"de.obvara.security.certificate.provider.keystore.X509KeyStoreSpi"); //$NON-NLS-1$
		put("KeyStore.X509 ImplementedIn", "Software");
		put("KeyStore.PEM", //$NON-NLS-1$
				"de.obvara.security.certificate.provider.keystore.PEMKeyStoreSpi"); //$NON-NLS-1$
		put("KeyStore.PEM ImplementedIn", "Software");
	}
}
