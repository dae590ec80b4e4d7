package de.obvara.security.certificate;

/**
 * A holder for the actual {@link IX509CertificateFactory}
 * <p>
 * The {@link #set(IX509CertificateFactory)} method must be called as soon as an
 * {@link IX509CertificateFactory} factory becomes available.
 */
public class X509CertificateFactory {

	/**
	 * The field is unsynchronized and not volatile, and get() returns null until set is called.
	 */
	private static IX509CertificateFactory ACTIVE;

	public static IX509CertificateFactory get() {
		return ACTIVE;
	}

	public static void set(IX509CertificateFactory factory) {
		ACTIVE = factory;
	}

}
