/*
 * Validates a signed PDF through the validate service in the headless stage. signedPdf builds a
 * one-page PDF in memory and signs it with a detached PKCS#7 signature from a fresh RSA key and a
 * self-signed certificate. After the stage is launched, the service factory is looked up in the
 * Outlet by class name, and the service is created and initialised. It is invoked with the bytes
 * as "content" and a file name, and the answer must hold one signature container whose first entry
 * has state 0. A second request without content must fail with a message about there being no
 * document.
 */
package de.obvara.security.service.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.security.TestKeys;
import de.obvara.service.api.IService;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceConfig;
import de.obvara.service.common.ServiceRequest;
import de.obvara.service.common.ServiceResponse;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The validate service made by its declared factory in the headless stage (its validation
 * processor declared with it) reads the posted body as the document and validates its signature;
 * a request without a body has no document to validate.
 */
class ValidateServiceTest {

	/**
	 * Works in two passes over one buffer. The first saves an unsigned one-page PDF, and the
	 * second reloads those bytes, adds the signature field and saves it incrementally.
	 */
	private static byte[] signedPdf() throws Exception {
		KeyPair pair = TestKeys.rsa();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate());
		X509Certificate certificate = TestKeys.selfSigned("CN=Validate Test", pair);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(out);
		}
		byte[] unsigned = out.toByteArray();
		// Clears the buffer so that it holds only the signed output from the second pass.
		out.reset();
		try (PDDocument document = PDDocument.load(unsigned)) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setSignDate(Calendar.getInstance());
			// The callback receives the bytes covered by the signature's byte range. Passing false
			// to generate leaves them out of the CMS, giving the detached form the sub filter
			// names. The callback may only throw IOException, so other failures are wrapped in
			// one.
			document.addSignature(signature, content -> {
				try {
					CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
					cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
							new JcaDigestCalculatorProviderBuilder().build()).build(signer, certificate));
					// The signer certificate is embedded in the CMS, so a validator can find it
					// without any other source.
					cms.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
					return cms.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
			});
			// The callback runs during this save, because the byte range and the signature
			// contents are only set when the file is written.
			document.saveIncremental(out);
		}
		return out.toByteArray();
	}

	@Test
	void validatesPostedSignedDocument(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			// Works only after launch, because the factory is found through the stage's Outlet by
			// its class name.
			IService service = (IService) Outlet.get().lookupFactory(ValidateServiceFactory.class.getName())
					.createInstance(Args.create());
			service.init(new ServiceConfig("validate", Args.create()));
			IArgs args = Args.createNamed("content", signedPdf(), "fileName", "signed.pdf");
			ServiceResponse response = new ServiceResponse();
			// A null action name leaves the service to its default operation on the given args.
			service.invoke(new ServiceRequest(null, args), response);
			IVSSignedDocument state = (IVSSignedDocument) response.getValue();
			assertEquals(1, state.getSignatureContainerStates().size(), String.valueOf(state));
			// the posted bytes are read (random access), so the signature itself checks out
			IVSSignatureEntry entry = (IVSSignatureEntry) state.getSignatureContainerStates().get(0).getEntryStates().get(0);
			// On failure the entry's messages are shown, which explain the state the validator
			// reached.
			assertEquals(0, entry.getSignatureState().getState(), String.valueOf(entry.getMessages()));

			ServiceException none = assertThrows(ServiceException.class,
					() -> service.invoke(new ServiceRequest(null, Args.create()), new ServiceResponse()));
			assertTrue(String.valueOf(none.getMessage()).contains("no document to validate"), none.getMessage());
		} finally {
			builder.shutdown();
		}
	}
}
