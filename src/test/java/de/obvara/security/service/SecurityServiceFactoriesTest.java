/*
 * Launches the headless container once for the whole class in a shared temp dir. Each test then
 * creates a service through its factory, optionally configures it from an XML element, initialises
 * and invokes it, and checks the response value. The tests share container state: the last one
 * sets the global certificate and private key providers, and shutdown clears them. Covered are
 * certificate validation, CRL download from a local server, an RFC 3161 reply through the AIS
 * timestamp device, and two signing services that must fail with a licence message.
 */
package de.obvara.security.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.security.TestKeys;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.security.device.pool.keystore.KeystoreSignerPool;
import de.obvara.security.privatekey.PrivateKeyProvider;
import de.obvara.security.service.certificate.UpdateCRLsServiceFactory;
import de.obvara.security.service.sign.KeystoreServiceFactory;
import de.obvara.security.service.sign.SignaturePoolServiceFactory;
import de.obvara.security.service.timestamp.RFC3161TimestampServiceFactory;
import de.obvara.security.service.validate.ValidateCertificateServiceFactory;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceConfig;
import de.obvara.service.common.ServiceRequest;
import de.obvara.service.common.ServiceResponse;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ais.AisServer;
import standin.ocsp.OcspServer;

/**
 * In the headless stage, the security services made by the factories as the instrument
 * de.obvara.service declares them run their processors: a posted certificate is validated, the
 * CRLs of a CRL container are downloaded, an RFC 3161 query is answered with an RFC 3161
 * response, and the keystore and signature pool services sign with a key of the keystore (the
 * pool declared by the instrument), ending in the signing licence's refusal.
 */
class SecurityServiceFactoriesTest {

	private static ContainerBuilder builder;

	/**
	 * Static so the temp dir exists before launch and lasts for the whole class. It serves as the
	 * container base dir and holds the profile, CRL folder and key file.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void launch() throws Exception {
		builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// Any launch result other than 0 fails the class before a test runs.
		assertEquals(0, builder.launch());
	}

	@AfterAll
	static void shutdown() {
		// Clears the provider globals set by keystoreAndPoolSignersReachLicence before the
		// container stops.
		CertificateProvider.set(null);
		PrivateKeyProvider.set(null);
		builder.shutdown();
	}

	/**
	 * Runs one service as the container would. The factory looked up by class name creates it with
	 * empty args, and a given XML element configures it, which requires IElementConfigurable. init
	 * gets a config named test, and invoke gets the args. The value left in the response is
	 * returned, and service exceptions propagate to the caller.
	 */
	private static Object invoke(String factory, String element, IArgs args) throws Exception {
		IService service = (IService) Outlet.get().lookupFactory(factory).createInstance(Args.create());
		if (element != null) {
			((IElementConfigurable) service).configure(ElementTools.parseElement(element));
		}
		service.init(new ServiceConfig("test", Args.create()));
		ServiceResponse response = new ServiceResponse();
		service.invoke(new ServiceRequest(null, args), response);
		return response.getValue();
	}

	@Test
	void validateCertificate() throws Exception {
		X509Certificate certificate = TestKeys.selfSigned("CN=Validated", TestKeys.rsa());
		// The certificate's DER bytes go in as "content"; on failure the message shows the value
		// that came back instead.
		Object value = invoke(ValidateCertificateServiceFactory.class.getName(), null,
				Args.createNamed("content", certificate.getEncoded()));
		assertTrue(value instanceof IVSCertificate, String.valueOf(value));
	}

	@Test
	void requestScriptIsNotRun() throws Exception {
		X509Certificate certificate = TestKeys.selfSigned("CN=Validated", TestKeys.rsa());
		// With an extra "script" argument holding an expression, the value must still be the
		// validation result rather than that expression's string.
		Object value = invoke(ValidateCertificateServiceFactory.class.getName(), null,
				Args.createNamed("content", certificate.getEncoded(), "script", "'ran'"));
		assertTrue(value instanceof IVSCertificate, String.valueOf(value));
	}

	@Test
	void updateCRLs() throws Exception {
		OcspServer ca = OcspServer.start(0);
		try {
			// One subfolder per CRL, holding a crl.xml that names an HTTP URL on the local server.
			// After the update a ca.crl file must exist next to it.
			Path crl = Files.createDirectories(dir.resolve("crls/ca"));
			Files.writeString(crl.resolve("crl.xml"), "<crl name=\"ca\"><remoteAccess type=\"HTTP\"><url value=\""
					+ ca.getCrlUrl() + "\"/></remoteAccess></crl>");
			// The service walks the given folder and returns one non-null entry per CRL, here
			// exactly one.
			List<?> crls = (List<?>) invoke(UpdateCRLsServiceFactory.class.getName(), null,
					Args.createNamed("folder", dir.resolve("crls").toString()));
			assertEquals(1, crls.size());
			assertNotNull(crls.get(0));
			assertTrue(Files.exists(crl.resolve("ca.crl")));
		} finally {
			ca.stop();
		}
	}

	@Test
	void rfc3161Timestamp() throws Exception {
		AisServer ais = AisServer.start(0);
		try {
			// The AIS address and customer name are written into the container's own preferences
			// under the AIS node path.
			PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("serviceAddress",
					ais.getUrl());
			PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("customerName", "test");
			byte[] imprint = MessageDigest.getInstance("SHA-256").digest("data".getBytes());
			// An RFC 3161 query for a SHA-256 imprint with nonce 4711; the reply must echo both.
			byte[] query = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, imprint,
					BigInteger.valueOf(4711)).getEncoded();
			// The element declares timestampServiceName as nested args whose factory selects the
			// AIS timestamp device. The DER query goes in as content, and DER response bytes come
			// back.
			byte[] reply = (byte[]) invoke(RFC3161TimestampServiceFactory.class.getName(),
					"<service id=\"tsa\"><declarations><arg name=\"timestampServiceName\">"
							+ "<arg name=\"factory\" value=\"aisTimestampDeviceFactory\"/></arg></declarations></service>",
					Args.createNamed("content", query));
			TimeStampResponse response = new TimeStampResponse(reply);
			assertEquals(0, response.getStatus());
			assertArrayEquals(imprint, response.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest());
			assertEquals(BigInteger.valueOf(4711), response.getTimeStampToken().getTimeStampInfo().getNonce());
		} finally {
			ais.stop();
		}
	}

	@Test
	void keystoreAndPoolSignersReachLicence() throws Exception {
		KeyPair pair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Service Signer", pair);
		// One key entry whose store and key password are both "secret".
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("signer", pair.getPrivate(), "secret".toCharArray(), new Certificate[] { certificate });
		Path file = dir.resolve("signer.p12");
		try (OutputStream out = Files.newOutputStream(file)) {
			p12.store(out, "secret".toCharArray());
		}
		// The loaded keystore becomes both certificate and private key provider, where the
		// services below look up the signer.
		CommonKeyStore keyStore = KeyStoreFactory.get().create(file.toFile());
		keyStore.load(Secret.hide("secret".toCharArray()));
		CertificateProvider.set(keyStore);
		PrivateKeyProvider.set(keyStore);
		((KeystoreSignerPool) PoolRegistry.get().lookupPool("keystore")).setCertificateFilter(AllCertificateFilter.UNIQUE);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(pdf);
		}

		// Both services must fail with a ServiceException whose message contains License. The
		// keystore service takes its signer subject and password from its element attributes.
		ServiceException keystore = assertThrows(ServiceException.class, () -> invoke(
				KeystoreServiceFactory.class.getName(),
				"<service id=\"keystore\" signerIdentifier=\"subject:CN=Service Signer\" signerPassword=\"secret\"/>",
				Args.createNamed("content", pdf.toByteArray(), "fileName", "doc.pdf")));
		assertTrue(String.valueOf(keystore.getMessage()).contains("License"), keystore.getMessage());
		// The pool service names the keystore pool and passes the key password as a dotted
		// declaration arg for the pool's digest signer.
		ServiceException pool = assertThrows(ServiceException.class, () -> invoke(
				SignaturePoolServiceFactory.class.getName(),
				"<service id=\"pool\" pool=\"keystore\"><declarations><arg name=\"digestSigner.args.signerPassword\" value=\"secret\"/></declarations></service>",
				Args.createNamed("content", pdf.toByteArray(), "fileName", "doc.pdf")));
		assertTrue(String.valueOf(pool.getMessage()).contains("License"), pool.getMessage());
	}
}
