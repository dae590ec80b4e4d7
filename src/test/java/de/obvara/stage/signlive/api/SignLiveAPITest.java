/*
 * Each test gets a fresh API from SignLiveAPI.create(), connects it with empty arguments and
 * disconnects it when done. Requests are IArgs holding named entries such as "document", "bytes",
 * "digestSigner" and "documentSigner", and results come back as IArgs. The signing test runs
 * inside a stage launched headless, which is shut down in a finally block. There a refusal is
 * recognised by finding a LicenseException anywhere in the thrown exception's cause chain. That
 * test finally calls the PKCS#7 signer factory directly with a raw signer and verifies the CMS it
 * returns with Bouncy Castle.
 */
package de.obvara.stage.signlive.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;
import com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory;
import com.rentatix.security.method.pkcs7.signing.PKCS7SignerFactory;
import com.rentatix.security.method.xml.signing.XMLDocumentSignerWizard;

import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.method.xml.signing.XMLSignerException;
import de.obvara.security.validation.IValidationState;
import de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory;
import de.obvara.stage.signlive.api.impl.SignLiveAPIImpl;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.FileLocator;

import java.io.OutputStream;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The API made by SignLiveAPI.create() refuses work until connected, then digests a
 * document through the digester factory, and refuses again after disconnect; a document named by
 * its path is validated; a hash is signed into CMS by the declared PKCS#7 signer factory (with a
 * keystore signer and the AIS static signer up to the signing licence's refusal); an XML document
 * with a CMS document signer gets the CMS signer (up to the refusal) and not the XML wizard.
 */
class SignLiveAPITest {

	@Test
	void connectDigestDisconnect(@TempDir Path dir) throws Exception {
		ISignLiveAPI api = SignLiveAPI.create();
		// create() must hand back the implementation class; the message shows what was returned.
		assertTrue(api instanceof SignLiveAPIImpl, String.valueOf(api));
		Path doc = Files.writeString(dir.resolve("doc.txt"), "hello");
		IArgs args = Args.create();
		args.put("document", new FileLocator(doc.toFile()));
		// Before connect every call is refused with SignLiveAPIException, even with valid
		// arguments.
		assertThrows(SignLiveAPIException.class, () -> api.digestDocument(args));

		api.connect(Args.create());
		IArgs result = (IArgs) api.digestDocument(args);
		// The expected value is the upper-case hex SHA-256 of "hello"; contains is used, so the
		// digest entry's string form may hold more than the hex.
		String expected = HexFormat.of().withUpperCase().formatHex(
				MessageDigest.getInstance("SHA-256").digest("hello".getBytes(StandardCharsets.UTF_8)));
		assertTrue(String.valueOf(result.get("digest")).contains(expected), String.valueOf(result));

		api.disconnect();
		// The same arguments are refused again once disconnected.
		assertThrows(SignLiveAPIException.class, () -> api.digestDocument(args));
	}

	@Test
	void validateDocumentByPath(@TempDir Path dir) throws Exception {
		ISignLiveAPI api = SignLiveAPI.create();
		api.connect(Args.create());
		Path doc = Files.writeString(dir.resolve("unsigned.txt"), "hello");
		// Here the document is a plain path string rather than a FileLocator.
		IArgs result = (IArgs) api.validateDocument(Args.createNamed("document", doc.toString()));
		// An unsigned text file is not an error; its state is STATE_UNDEFINED.
		assertEquals(IValidationState.STATE_UNDEFINED, result.get("state"), String.valueOf(result));
		// A path to a file that does not exist is an error.
		assertThrows(SignLiveAPIException.class,
				() -> api.validateDocument(Args.createNamed("document", dir.resolve("missing.txt").toString())));
		// a CMS file that cannot be read is an error too, one that is no CMS has no signatures
		assertThrows(SignLiveAPIException.class,
				() -> api.validateDocument(Args.createNamed("document", dir.resolve("missing.p7m").toString())));
		// The .p7m name alone does not make the file an error: content that is not CMS yields
		// STATE_UNDEFINED, while the missing .p7m above throws.
		Path plain = Files.writeString(dir.resolve("plain.p7m"), "no CMS");
		assertEquals(IValidationState.STATE_UNDEFINED,
				((IArgs) api.validateDocument(Args.createNamed("document", plain.toString()))).get("state"));
		api.disconnect();
	}

	@Test
	void signBytesReachesLicenceRefusal(@TempDir Path dir) throws Exception {
		// The stage's base and profile directories live under the temp directory; non-strict
		// instrument loading and headless launch must give exit code 0.
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		try {
			ISignLiveAPI api = SignLiveAPI.create();
			api.connect(Args.create());
			KeyPair keys = TestKeys.rsa();
			X509Certificate certificate = TestKeys.selfSigned("CN=Bytes Signer", keys);
			// A PKCS#12 keystore holding one key entry with its self-signed certificate; the same
			// password protects both the entry and the file.
			KeyStore p12 = KeyStore.getInstance("PKCS12");
			p12.load(null, null);
			p12.setKeyEntry("signer", keys.getPrivate(), "123456".toCharArray(), new Certificate[] { certificate });
			Path file = dir.resolve("signer.p12");
			try (OutputStream out = Files.newOutputStream(file)) {
				p12.store(out, "123456".toCharArray());
			}
			// The file is reopened through KeyStoreFactory, so the signer comes from the
			// platform's own keystore support.
			CommonKeyStore keyStore = KeyStoreFactory.get().create(file.toFile());
			Secret password = Secret.hide("123456".toCharArray());
			keyStore.load(password);
			// The "keystore" device makes the ISigner for the first key entity, unlocked with the
			// hidden password.
			ISigner signer = (ISigner) DeviceTools.toDevice("keystore", null).createApplication(ISigner.class.getName(),
					Args.createNamed(ISigner.ARG_SIGNER_IDENTIFIER, keyStore.getKeyEntities().next(), ISigner.ARG_SIGNER_PASSWORD, password));
			byte[] content = "hello".getBytes(StandardCharsets.UTF_8);
			// signBytes receives the SHA-256 hash, not the content; the later CMS check verifies
			// against the content itself.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
			SignLiveAPIException refused = assertThrows(SignLiveAPIException.class,
					() -> api.signBytes(Args.createNamed("bytes", hash, "digestSigner", signer)));
			// The refusal may be wrapped; getFromChain searches the whole cause chain.
			assertNotNull(ExceptionTools.getFromChain(refused, LicenseException.class), String.valueOf(refused));
			// the AIS static signer has its certificate only from the service, after signing
			refused = assertThrows(SignLiveAPIException.class, () -> api.signBytes(Args.createNamed("bytes", hash,
					"digestSigner", Args.createNamed("factory", AisStaticDigestSignerFactory.ID))));
			assertNotNull(ExceptionTools.getFromChain(refused, LicenseException.class), String.valueOf(refused));
			// an XML document with a CMS document signer, default wizard style: the CMS signer and its wizard
			IArgs xml = Args.createNamed("document", Files.writeString(dir.resolve("order.xml"), "<order/>").toString(),
					"documentSigner", Args.createNamed("factory", PKCS7DocumentSignerFactory.ID), "digestSigner", signer);
			refused = assertThrows(SignLiveAPIException.class, () -> api.signDocument(xml));
			assertNotNull(ExceptionTools.getFromChain(refused, LicenseException.class), String.valueOf(refused));
			// No XMLSignerException in the chain shows that the XML signer was not used for the
			// XML document.
			assertNull(ExceptionTools.getFromChain(refused, XMLSignerException.class), String.valueOf(refused));
			// An SWT display must exist before a wizard is created.
			Display.getDefault();
			assertFalse(WizardTools.createWizard(DocumentSignerWizardFactory.ID, xml) instanceof XMLDocumentSignerWizard);
			// The API is disconnected before the direct check, which does not use it.
			api.disconnect();

			// behind the check: the signature over the hash verifies against the content
			PKCS7SignatureContainer container = (PKCS7SignatureContainer) FunctorTools.perform(PKCS7SignerFactory.ID,
					Args.createNamed("hash", hash, "digestSigner", TestKeys.rawSigner(keys.getPrivate(), certificate)));
			// The signature is detached, so the original content is supplied separately when
			// parsing the CMS.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), container.getBytes());
			// The first signer info must verify against the certificate that made it.
			assertTrue(cms.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		} finally {
			// Shutdown sits in finally so a failed assertion does not leave the stage running.
			stage.shutdown();
		}
	}
}
