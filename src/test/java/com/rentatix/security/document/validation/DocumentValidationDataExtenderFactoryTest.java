/*
 * Both tests run validateAndExtend. It starts a local OCSP responder with its own test CA,
 * launches a headless stage and imports the CA certificate into the certificate store. It writes
 * an encapsulating CMS .p7m signed either by a certificate the CA issued or by a self-signed one.
 * It validates the file with the document validator, runs the validation data extender on the
 * resulting state and returns the file's bytes before and after. The first test expects an OCSP
 * response and a second certificate in the rewritten file; the second test expects identical
 * bytes.
 */
package com.rentatix.security.document.validation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.certstore.CertificateStoreImplTools;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.TestKeys;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ocsp.OcspServer;

/**
 * In the stage launched headless, the declared validation data extender adds the OCSP
 * response fetched while validating a CMS file to its signed data and writes the file back; a file
 * with nothing added stays as it was.
 */
class DocumentValidationDataExtenderFactoryTest {

	/**
	 * JUnit gives each test its own new directory, so the two runs of validateAndExtend never
	 * share a profile or files.
	 */
	@TempDir
	Path dir;

	@Test
	void ocspResponseIsAddedToCms() throws Exception {
		byte[][] files = validateAndExtend(true);
		CMSSignedData cms = new CMSSignedData(files[1]);
		// The file was written with the signer's certificate only, so the second certificate and
		// the single OCSP response must have been added by the extender.
		assertEquals(1, cms.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response).getMatches(null).size());
		assertEquals(2, cms.getCertificates().getMatches(null).size());
	}

	/**
	 * A self-signed signer (no issuer, no OCSP) gets no validation data: the file keeps its bytes,
	 * it is not re-encoded.
	 */
	@Test
	void cmsWithNothingAddedIsNotRewritten() throws Exception {
		// The self-signed signer fails validation and the extender has nothing to add, so
		// byte-for-byte equality shows the file was not re-encoded.
		byte[][] files = validateAndExtend(false);
		assertArrayEquals(files[0], files[1]);
	}

	/**
	 * The .p7m's bytes before and after validating it and adding the validation data.
	 */
	private byte[][] validateAndExtend(boolean issued) throws Exception {
		KeyPair caKeys = TestKeys.rsa();
		// The CA gets its own key pair and answers OCSP requests for the certificates it issues.
		OcspServer ca = OcspServer.start(0, standin.TestPki.createCa("Test CA", caKeys), caKeys.getPrivate());
		ContainerBuilder stage = ContainerBuilder.create();
		try {
			KeyPair keys = TestKeys.rsa();
			// issued chooses between a CA-issued signer, which has a path to the anchor imported
			// below, and a self-signed one, which has none.
			X509Certificate signer = issued ? ca.issue("Signer", keys.getPublic()) : TestKeys.selfSigned("CN=Signer", keys);
			stage.setContainerClass(CommonStage.class);
			stage.setBaseDir(dir.toFile());
			stage.setProfileDir(dir.resolve("profile").toFile());
			stage.setInstrumentStrictLoading(false);
			stage.selectLaunchHeadless();
			assertEquals(0, stage.launch());
			// The CA certificate goes into the certificate store under group "test" so validation
			// can build a chain to it; it has to be there before the validator runs.
			Path anchor = Files.writeString(dir.resolve("ca.pem"), "-----BEGIN CERTIFICATE-----\n"
					+ Base64.getMimeEncoder().encodeToString(ca.getCaCertificate().getEncoded()) + "\n-----END CERTIFICATE-----\n");
			CertificateStoreImplTools.importAll(new FileLocator(anchor.toFile()), "test");

			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), signer));
			generator.addCertificates(new JcaCertStore(Arrays.asList(signer)));
			byte[] content = "Invoice 4711".getBytes(StandardCharsets.UTF_8);
			// The second argument of generate, true, encapsulates the content inside the file, the
			// form a .p7m holds.
			Path p7m = Files.write(dir.resolve("invoice.txt.p7m"), generator.generate(new CMSProcessableByteArray(content), true).getEncoded());

			IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(p7m.toString()));
			IVSSignedDocument state = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID,
					Args.createNamed("document", document));
			// The document is released right after validation; the extender works from the state
			// alone.
			document.release(null);
			// Only the CA-issued signer validates, so isValid must equal the flag.
			assertEquals(issued, state.isValid());
			// Read after validation and before extending, so the returned pair shows only what the
			// extender changed.
			byte[] original = Files.readAllBytes(p7m);
			FunctorTools.perform(DocumentValidationDataExtenderFactory.ID, Args.createNamed("state", state));
			return new byte[][] { original, Files.readAllBytes(p7m) };
		} finally {
			// The stage is shut down before the responder stops, also when an assertion failed.
			stage.shutdown();
			ca.stop();
		}
	}
}
