package de.obvara.security.virtualkeystore;

import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.jaxb.JAXBTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.serialize.xml.XMLSerializationTools;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

/**
 * The tool functions for working with a
 * {@link de.obvara.security.virtualkeystore.IVirtualKeyStore} object
 * 
 */
public class VirtualKeyStoreTools {

	/**
	 * Reads a virtual key store from XML. Any failure, whether in parsing, validation or the cast,
	 * comes out as an IOException that wraps the cause.
	 */
	public static IVirtualKeyStore createVirtualKeyStore(InputStream in)
			throws IOException {
		try {
			Unmarshaller unmarshaller = JAXBTools
					.getUnmarshaller(VirtualKeyStore.class);
			unmarshaller.setEventHandler(new ValidationEventHandler() {
				public boolean handleEvent(ValidationEvent event) {
					// Validation events that mention an unexpected element are accepted, so
					// unknown elements in the XML are skipped. Every other event stops the
					// unmarshalling with an error.
					if (event.getMessage().indexOf("unexpected element") >= 0) { //$NON-NLS-1$
						return true;
					}
					return false;
				}
			});
			// parse without resolving external entities
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// JAXB needs namespace-aware SAX events to match elements to their annotated classes.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			parserFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXSource source = new SAXSource(parserFactory.newSAXParser()
					.getXMLReader(), new InputSource(in));
			// The cast fails unless the root element maps to a type that implements
			// IVirtualKeyStore.
			IVirtualKeyStore keySource = (IVirtualKeyStore) unmarshaller
					.unmarshal(source);
			return keySource;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Generate an {@link X509Certificate} object from the certificate in the
	 * file behind the <code>locator</code>.
	 * 
	 * @param locator
	 *            The {@link ILocator} for the certificate in DER or PEM
	 *            encoding.
	 * @return The {@link X509Certificate} extracted from the source.
	 * @throws IOException
	 * @throws CertificateException
	 */
	public static X509Certificate generateCertificateFromFile(ILocator locator,
			int index) throws IOException, CertificateException {
		InputStream in = null;
		try {
			// Stays null when index is negative or not less than the number of certificates in the
			// source, so the caller gets null rather than an exception.
			X509Certificate cert = null;
			// open the inputstream to the locator
			in = locator.getInputStream();
			// Generate the certificate in the inputstream using the
			// "X.509" CertificateFactory
			Object[] certs = CertificateFactory.getInstance("X.509") //$NON-NLS-1$
					.generateCertificates(in).toArray();
			for (int i = 0; i < certs.length; i++) {
				if (i == index) {
					cert = (X509Certificate) certs[i];
					break;
				}
			}
			return cert;
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * @see CertificateFactory#generateCertificates(InputStream)
	 * @param locator
	 * @return The list of certificates in the file behind the locator.
	 * @throws IOException
	 * @throws CertificateException
	 */
	public static List generateCertificatesFromFile(ILocator locator)
			throws IOException, CertificateException {
		InputStream in = null;
		try {
			in = locator.getInputStream();
			CertificateFactory instance = CertificateFactory
					.getInstance("X.509"); //$NON-NLS-1$
			// The collection is copied into a new list, which the caller may modify.
			return new ArrayList(instance.generateCertificates(in));
		} finally {
			StreamTools.close(in);
		}

	}

	/**
	 * Returns one entry per alias, in the order the key store lists them. A key entry with no
	 * certificate adds null to the list, and any certificate that is not X.509 causes a
	 * ClassCastException.
	 */
	public static List generateCertificatesFromKeyStore(KeyStore keyStore)
			throws KeyStoreException {
		List certs = new ArrayList();
		Enumeration enumeration = keyStore.aliases();
		while (enumeration.hasMoreElements()) {
			certs.add((X509Certificate) keyStore.getCertificate(enumeration
					.nextElement().toString()));
		}
		return certs;
	}

	/**
	 * The candidate is the current time multiplied by a random factor in [0, 1). For example, 1000
	 * ms times 0.25 gives "250". The loop only ends once an alias is found that the store does not
	 * already contain.
	 */
	public static String generateKeyStoreAlias(KeyStore keyStore)
			throws KeyStoreException {
		String alias = null;
		do {
			// simpleton alias generation strategy
			alias = String.valueOf((long) (System.currentTimeMillis() * Math
					.random()));
		} while (keyStore.containsAlias(alias));
		return alias;
	}

	/**
	 * Uses the same strategy as the KeyStore overload, but checks for collisions against the
	 * virtual key store.
	 */
	public static String generateKeyStoreAlias(VirtualKeyStore virtualKeyStore) {
		String alias = null;
		do {
			// simpleton alias generation strategy
			alias = String.valueOf((long) (System.currentTimeMillis() * Math
					.random()));
		} while (virtualKeyStore.containsAlias(alias));
		return alias;
	}

	/**
	 * @param locator
	 * @param password
	 * @return KeyStore of type JKS
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public static KeyStore generateKeyStoreFromFile(ILocator locator,
			String password) throws IOException, GeneralSecurityException {
		return generateKeyStoreFromFile(locator, "JKS", password);
	}

	/**
	 * @param locator
	 * @param type
	 * @param password
	 * @return KeyStore Object
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public static KeyStore generateKeyStoreFromFile(ILocator locator,
			String type, String password) throws IOException,
			GeneralSecurityException {
		KeyStore keyStore = null;
		InputStream in = null;
		try {
			in = locator.getInputStream();
			keyStore = KeyStore.getInstance(type);
			// A null password loads the store without an integrity check. A non-null password is
			// passed on as a char array.
			keyStore.load(in, password == null ? null : password.toCharArray());
			return keyStore;
		} finally {
			StreamTools.close(in);
		}

	}

	/**
	 * Generate an array of ints, which represents indexes for all certificates
	 * in the file behind the <code>locator</code>.
	 * 
	 * @param locator
	 *            The {@link ILocator} for the certificate in DER or PEM
	 *            encoding.
	 * @return an arrray of int (0..n) which represents the indexes.
	 * @throws IOException
	 * @throws CertificateException
	 */
	public static int[] getCertificateIdsFromFile(ILocator locator)
			throws IOException, CertificateException {
		// generateCertificatesFromFile always returns a new list, so this null check never
		// triggers.
		List certs = generateCertificatesFromFile(locator);
		if (certs == null)
			return new int[0];
		// The ids are just positions: three certificates give {0, 1, 2}, which can be passed to
		// generateCertificateFromFile as index.
		int certCount = certs.size();
		int[] certIds = new int[certCount];
		for (int i = 0; i < certCount; i++) {
			certIds[i] = i;
		}
		return certIds;
	}

	/**
	 * A relative name is resolved against the base directory only when the key source is an
	 * IFileEnvironment and that base directory is non-null. Otherwise the name stays relative to
	 * the working directory.
	 */
	public static File resolveFile(IVirtualKeyStore keySource, String fileName) {
		File keyStoreFile = new File(fileName);
		if (!keyStoreFile.isAbsolute()) {
			if (keySource instanceof IFileEnvironment) {
				File baseDir = ((IFileEnvironment) keySource).getBaseDir();
				if (baseDir != null) {
					keyStoreFile = new File(baseDir, fileName);
				}
			}
		}
		return keyStoreFile;
	}

	public static byte[] serialize(IVirtualKeyStore keySource)
			throws IOException {
		return XMLSerializationTools.serialize(
				new VirtualKeyStoreSerializationFactory(), keySource, false);
	}

	public static void serialize(IVirtualKeyStore keySource, OutputStream out)
			throws IOException {
		byte[] data = serialize(keySource);
		// The whole document is serialized into memory first. The stream is neither flushed nor
		// closed here.
		out.write(data);
	}

}
