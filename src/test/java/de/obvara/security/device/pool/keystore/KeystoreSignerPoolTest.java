package de.obvara.security.device.pool.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.security.TestKeys;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterTools;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.security.privatekey.PrivateKeyProvider;
import de.obvara.security.virtualkeystore.SimpleResolver;
import de.obvara.security.virtualkeystore.VirtualKeyStore;
import de.obvara.security.virtualkeystore.VirtualKeyStoreCertificateProvider;
import de.obvara.security.virtualkeystore.VirtualKeyStoreIDEntry;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.reflect.ObjectTools;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pool hands out a keystore signer for the PKCS#12 key that its filter accepts; the signer
 * opens the key with the keystore password and signing stays behind the licence check.
 */
class KeystoreSignerPoolTest {

	@TempDir
	Path dir;

	private KeystoreDeviceProvider provider;

	@AfterEach
	void reset() {
		if (provider != null) {
			DeviceProviderRegistry.get().unregisterDeviceProvider(provider);
		}
		CertificateProvider.set(null);
		PrivateKeyProvider.set(null);
	}

	@Test
	void poolHandsOutKeystoreSigner() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Pool Signer,O=Example,C=DE", keyPair);
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("signer", keyPair.getPrivate(), "secret".toCharArray(),
				new Certificate[] { certificate });
		Path file = dir.resolve("pool.p12");
		try (OutputStream out = Files.newOutputStream(file)) {
			p12.store(out, "secret".toCharArray());
		}
		CommonKeyStore keyStore = KeyStoreFactory.get().create(file.toFile());
		keyStore.load(Secret.hide("secret".toCharArray()));
		CertificateProvider.set(keyStore);
		PrivateKeyProvider.set(keyStore);
		provider = new KeystoreDeviceProvider();
		provider.init();

		KeystoreSignerPool pool = new KeystoreSignerPool();
		pool.setId("test");
		pool.setCertificateFilter(AllCertificateFilter.UNIQUE);
		ISigner signer = pool.createSigner(Args.createNamed(ISigner.ARG_INCLUDECERTIFICATEPATH, false,
				ISigner.ARG_SIGNER_PASSWORD, Secret.hide("secret".toCharArray())));
		assertArrayEquals(certificate.getEncoded(), signer.getCertificatePath()[0].getEncoded());
		signer.authenticate();
		// the pooled signer is charged to the signing licence, which this machine does not hold
		SecurityApplicationException refused = assertThrows(SecurityApplicationException.class,
				() -> signer.sign(new byte[32]));
		assertTrue(refused.getCause() instanceof LicenseException);
	}

	/**
	 * A JCEKS keystore file opens with its password.
	 */
	@Test
	void jceksKeystoreOpens() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		KeyStore jceks = KeyStore.getInstance("JCEKS");
		jceks.load(null, null);
		jceks.setKeyEntry("signer", keyPair.getPrivate(), "secret".toCharArray(),
				new Certificate[] { TestKeys.selfSigned("CN=JCEKS Signer", keyPair) });
		Path file = dir.resolve("signer.jceks");
		try (OutputStream out = Files.newOutputStream(file)) {
			jceks.store(out, "secret".toCharArray());
		}
		CommonKeyStore keyStore = KeyStoreFactory.get().create(file.toFile());
		keyStore.load(Secret.hide("secret".toCharArray()));
		assertTrue(keyStore.getKeyEntities().hasNext());
	}

	/**
	 * Over the certificate store the pool holds each key once: an ID entry is no plain untrusted
	 * certificate besides; without a password to open it, signing is canceled.
	 */
	@Test
	void storedKeysAreListedOnce() throws Exception {
		VirtualKeyStore store = new VirtualKeyStore();
		for (String subject : new String[] { "CN=First", "CN=Second" }) {
			KeyPair keyPair = TestKeys.rsa();
			SimpleResolver resolver = new SimpleResolver(
					CertificateTools.wrapJDKCert(TestKeys.selfSigned(subject, keyPair)), keyPair.getPrivate());
			VirtualKeyStoreIDEntry entry = new VirtualKeyStoreIDEntry();
			entry.setCertificateResolver(resolver);
			entry.setPrivateKeyResolver(resolver);
			store.addEntry(entry);
		}
		CertificateProvider.set(new VirtualKeyStoreCertificateProvider(store));
		KeystoreSignerPool pool = new KeystoreSignerPool();
		pool.setCertificateFilter(new X509CertificateSelector());
		assertEquals(2, pool.listCertificates().size());
		// headless, with no password given, a stored key's signer is canceled
		provider = new KeystoreDeviceProvider();
		provider.init();
		assertThrows(AuthenticationCanceled.class, pool.createSigner(null)::authenticate);
	}

	@Test
	void storedPoolIsReadAtStart() throws Exception {
		BeanContainer.set(new BeanContainer());
		BeanExtensions.setProfileDir(dir.toFile(), new InstrumentRegistry(), getClass().getClassLoader());
		KeystoreSignerPool pool = new KeystoreSignerPool();
		pool.setId("stored");
		pool.setMaxThreadsPerDevice(3);
		X509CertificateSelector first = new X509CertificateSelector();
		first.setSerialNumber(BigInteger.ONE);
		X509CertificateSelector second = new X509CertificateSelector();
		second.setSerialNumber(BigInteger.TWO);
		pool.setCertificateFilter(X509CertificateFilterTools.or(first, second));
		BeanExtensions.extensionUpdate(pool);

		// the next start installs the user instrument's declaration
		InstrumentRegistry registry = new InstrumentRegistry();
		BeanExtensions.setProfileDir(dir.toFile(), registry, getClass().getClassLoader());
		BeanExtensions.installBeans(registry);
		KeystoreSignerPool read = (KeystoreSignerPool) PoolRegistry.get().lookupPool("stored");
		assertTrue(read != pool);
		assertEquals(3, read.getMaxThreadsPerDevice());
		X509CertificateFilterOr filter = (X509CertificateFilterOr) read.getCertificateFilter();
		assertEquals(BigInteger.ONE, ((X509CertificateSelector) filter.getOp1()).getSerialNumber());
		assertEquals(BigInteger.TWO, ((X509CertificateSelector) filter.getOp2()).getSerialNumber());
		// the pool's filter page lists each filter by its "label"
		assertEquals("serialnumber:2;", ObjectTools.get(filter.getOp2(), "label"));
		read.uninstall();
	}
}
