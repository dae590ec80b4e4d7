/*
 * Launches the stage headless and signs a one-page PDF with a fresh RSA key and a self-signed
 * certificate. It then appends an incremental update that changes the document title. The changed
 * file is opened as a document and validated through the validator functor. The first entry state
 * of the first signature container is passed as "state" to the action. The action must be enabled,
 * and its locator must deliver PDF bytes equal to the signed file, the revision before the later
 * update. signPdf produces those signed bytes with PDFBox and BouncyCastle.
 */
package com.rentatix.security.app.validation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.TestKeys;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The signed version of a validated PDF, changed after signing, is the revision the
 * signature covers (the window's Show signed version).
 */
class ShowSignedVersionActionTest {

	@Test
	void signedVersionOfValidatedPdf(@TempDir Path dir) throws Exception {
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		try {
			KeyPair keys = TestKeys.rsa();
			byte[] signed = signPdf(keys, TestKeys.selfSigned("CN=Signer", keys));
			ByteArrayOutputStream changed = new ByteArrayOutputStream();
			try (PDDocument document = PDDocument.load(signed)) {
				document.getDocumentInformation().setTitle("changed after signing");
				// Marking the info and catalog dictionaries as needing an update is what makes
				// saveIncremental write them; without this the appended section would carry no
				// change.
				document.getDocumentInformation().getCOSObject().setNeedToBeUpdated(true);
				document.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
				// saveIncremental keeps the original bytes and appends the update, so the signed
				// revision stays a byte-exact prefix of the result.
				document.saveIncremental(changed);
			}
			// A larger output shows that an update was appended after the signed bytes.
			assertTrue(changed.size() > signed.length);
			Path file = Files.write(dir.resolve("changed.pdf"), changed.toByteArray());
			IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(file.toString()));
			IVSSignedDocument state = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID,
					Args.createNamed("document", document));
			// The file has one signature, so the first container's first entry state is that
			// signature's state.
			Object entry = state.getSignatureContainerStates().get(0).getEntryStates().get(0);
			ShowSignedVersionAction action = new ShowSignedVersionAction(null);
			FunctorCall call = new FunctorCall(null, Args.createNamed("state", entry));
			assertTrue(action.isEnabled(call));
			ILocator locator = action.getLocator(call);
			assertEquals("pdf", locator.getType());
			try (InputStream in = locator.getInputStream()) {
				// Equality with the signed bytes means the locator cuts the file at the end of the
				// revision the signature covers.
				assertArrayEquals(signed, in.readAllBytes());
			}
			// Releases the document opened for validation before the stage is shut down.
			document.release(null);
		} finally {
			stage.shutdown();
		}
	}

	/** A one page PDF signed with PDFBox (adbe.pkcs7.detached). */
	private static byte[] signPdf(KeyPair keys, X509Certificate certificate) throws Exception {
		// A plain one-page PDF is saved first, then loaded again to be signed.
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(plain);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(plain.size());
		out.write(plain.toByteArray());
		try (PDDocument document = PDDocument.load(plain.toByteArray())) {
			PDSignature signature = new PDSignature();
			// Filter and subfilter declare a detached PKCS#7 signature, matching the CMS built in
			// the callback.
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setSignDate(Calendar.getInstance());
			// PDFBox calls this with the bytes of the signed byte ranges, i.e. the file without
			// the placeholder for /Contents, and puts the returned CMS bytes into that
			// placeholder.
			document.addSignature(signature, content -> {
				try {
					CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
					generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
							new JcaDigestCalculatorProviderBuilder().build())
									.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), certificate));
					generator.addCertificates(new JcaCertStore(Arrays.asList(certificate)));
					// false leaves the content out of the CMS structure, giving the detached form
					// the subfilter declares.
					return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					// Checked exceptions are wrapped in IOException, the only checked exception
					// the callback may throw.
					throw new IOException(e);
				}
			});
			// After the reset, out receives the whole file written by saveIncremental: the loaded
			// bytes followed by the signature revision.
			out.reset();
			document.saveIncremental(out);
		}
		return out.toByteArray();
	}
}
