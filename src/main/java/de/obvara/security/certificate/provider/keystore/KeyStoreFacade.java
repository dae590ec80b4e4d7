package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.method.pkcs7.keystore.PKCS7KeyStoreSpi;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;

/**
 * A keystore file of any supported type: JKS/JCEKS, PKCS #12, PEM (certificate or private
 * key), a single DER certificate, PKCS #7 certificate bags (read as certificate entries).
 */
public class KeyStoreFacade extends CommonKeyStore {

	public static final String TYPE_CER = "CER"; //$NON-NLS-1$

	public static final String TYPE_JKS = "JKS"; //$NON-NLS-1$

	public static final String TYPE_PEM = "PEM"; //$NON-NLS-1$

	public static final String TYPE_PKCS12 = "PKCS12"; //$NON-NLS-1$

	public static final String TYPE_PKCS7 = "PKCS7"; //$NON-NLS-1$

	/**
	 * Only passed to wrap: the PEM, CER and PKCS7 keystores are built from their SPIs directly,
	 * never through KeyStore.getInstance.
	 */
	private static final Provider SPI_PROVIDER = new Provider("obvara-keystore", "1.0", //$NON-NLS-1$ //$NON-NLS-2$
			"keystores over single certificate and PEM files") { //$NON-NLS-1$
		private static final long serialVersionUID = 1L;
	};

	public static KeyStoreFacade createPKCS12(ILocator locator) {
		return new KeyStoreFacade(locator, TYPE_PKCS12);
	}

	public static KeyStoreFacade createJKS(ILocator locator) {
		return new KeyStoreFacade(locator, TYPE_JKS);
	}

	/**
	 * A new, empty (loaded) JKS keystore.
	 */
	public static KeyStore emptyJKSKeyStore() throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException {
		KeyStore result = KeyStore.getInstance(TYPE_JKS);
		// Loading with a null stream initializes an empty keystore; a keystore that was never
		// loaded rejects its other operations.
		result.load(null, null);
		return result;
	}

	/**
	 * The keystore type of the resource, by its extension or its first bytes; null if unknown.
	 */
	public static String guessType(ILocator locator) {
		// The first match wins. Since isJKS also reads the header, a file with a JKS or JCEKS
		// magic is JKS whatever its extension.
		if (isJKS(locator)) {
			return TYPE_JKS;
		}
		if (isPKCS12(locator)) {
			return TYPE_PKCS12;
		}
		if (isPEM(locator)) {
			return TYPE_PEM;
		}
		if (isPKCS7(locator)) {
			return TYPE_PKCS7;
		}
		// The certificate extensions are tried last, only after the header checks for JKS and PEM
		// found nothing.
		if (isCER(locator) || isATZ(locator)) {
			return TYPE_CER;
		}
		return null;
	}

	public static boolean isCER(ILocator locator) {
		return hasExtension(locator, "cer", "crt", "der"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static boolean isJKS(ILocator locator) {
		if (hasExtension(locator, "jks", "jceks", "keystore", "ks")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return true;
		}
		// Only a file of at least 4 bytes can match; shorter or unreadable files give null and
		// fail the test.
		byte[] head = readHead(locator, 4);
		// JKS magic FEEDFEED, JCEKS magic CECECECE
		return head != null && ((head[0] == (byte) 0xFE && head[1] == (byte) 0xED && head[2] == (byte) 0xFE
				&& head[3] == (byte) 0xED) || (head[0] == (byte) 0xCE && head[1] == (byte) 0xCE
				&& head[2] == (byte) 0xCE && head[3] == (byte) 0xCE));
	}

	public static boolean isPEM(ILocator locator) {
		if (hasExtension(locator, "pem", "key")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		// 10 bytes is exactly the length of "-----BEGIN", so a shorter file cannot match.
		byte[] head = readHead(locator, 10);
		return head != null && new String(head, java.nio.charset.StandardCharsets.US_ASCII).startsWith("-----BEGIN"); //$NON-NLS-1$
	}

	public static boolean isPKCS12(ILocator locator) {
		return hasExtension(locator, "p12", "pfx"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isPKCS7(ILocator locator) {
		return hasExtension(locator, "p7b", "p7c", "p7", "spc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * The first length bytes, or null when the locator is null, missing, a directory, unreadable
	 * or shorter than length; read errors never propagate.
	 */
	protected static byte[] readHead(ILocator locator, int length) {
		if (locator == null || !locator.exists() || locator.isDirectory()) {
			return null;
		}
		try (InputStream in = locator.getInputStream()) {
			byte[] result = in.readNBytes(length);
			return result.length == length ? result : null;
		} catch (IOException e) {
			return null;
		}
	}

	public KeyStoreFacade(ILocator locator, String type) {
		super(locator, type);
	}

	@Override
	protected KeyStore createKeyStore() throws KeyStoreException {
		String type = getType();
		if (TYPE_PEM.equals(type)) {
			return wrap(new PEMKeyStoreSpi(), type);
		}
		if (TYPE_CER.equals(type)) {
			return wrap(new X509KeyStoreSpi(), type);
		}
		if (TYPE_PKCS7.equals(type)) {
			return wrap(new PKCS7KeyStoreSpi(), type);
		}
		if (TYPE_JKS.equals(type)) {
			// the JDK's JKS keystore also reads PKCS #12 files; JCEKS files need the JCEKS keystore
			byte[] head = readHead(getLocator(), 4);
			if (head != null && head[0] == (byte) 0xCE && head[1] == (byte) 0xCE && head[2] == (byte) 0xCE
					&& head[3] == (byte) 0xCE) {
				return KeyStore.getInstance("JCEKS"); //$NON-NLS-1$
			}
			return KeyStore.getInstance(TYPE_JKS);
		}
		// Any other type, such as PKCS12, is looked up from the installed providers and fails with
		// KeyStoreException if none offers it.
		return KeyStore.getInstance(type);
	}

	protected KeyStore wrap(KeyStoreSpi spi, String type) {
		// An anonymous subclass is needed because the KeyStore constructor taking an SPI is
		// protected.
		return new KeyStore(spi, SPI_PROVIDER, type) {
		};
	}
}
