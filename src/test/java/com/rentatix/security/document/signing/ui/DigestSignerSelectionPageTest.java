/*
 * Launches a headless stage and writes a PKCS#12 file holding one RSA key with a self-signed
 * certificate, plus a two-page PDF. createKeystoreSigner is called twice. With a wrong password it
 * must throw IOException. With the right password it returns a signer, which goes with the
 * document and a destination to the PDF signer functor. That call must fail with a
 * FunctorException whose message chain contains "CommonSigner.ExLicense".
 */
package com.rentatix.security.document.signing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.TestKeys;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The signer wizard's keystore choice (a PKCS#12 file and its password) signs a PDF through
 * the keystore device, which ends in the program's licence refusal; a wrong password is refused.
 */
class DigestSignerSelectionPageTest {

	@Test
	void keystoreFileSignsUpToLicenceCheck(@TempDir Path dir) throws Exception {
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		try {
			KeyPair keys = TestKeys.rsa();
			KeyStore p12 = KeyStore.getInstance("PKCS12");
			p12.load(null, null);
			// The key entry and the keystore itself are protected by the same password, which is
			// the one passed to createKeystoreSigner below.
			p12.setKeyEntry("signer", keys.getPrivate(), "123456".toCharArray(),
					new Certificate[] { TestKeys.selfSigned("CN=Keystore Signer", keys) });
			Path file = dir.resolve("signer.p12");
			try (OutputStream out = Files.newOutputStream(file)) {
				p12.store(out, "123456".toCharArray());
			}
			Path pdf = dir.resolve("plain.pdf");
			try (PDDocument document = new PDDocument()) {
				document.addPage(new PDPage());
				document.addPage(new PDPage());
				document.save(pdf.toFile());
			}
			DigestSignerSelectionPage page = new DigestSignerSelectionPage();
			// A wrong password must already fail when the signer is created, with IOException,
			// before any document is involved.
			assertThrows(IOException.class,
					() -> page.createKeystoreSigner(file.toFile(), Secret.hide("wrong".toCharArray())));

			IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(pdf.toString()));
			Args args = Args.create();
			args.put("document", document);
			// The signer made with the right password is passed to the PDF signer functor as
			// "digestSigner", together with the document and the destination file.
			args.put("digestSigner", page.createKeystoreSigner(file.toFile(), Secret.hide("123456".toCharArray())));
			args.put("destination", dir.resolve("signed.pdf").toString());
			FunctorException refused = assertThrows(FunctorException.class,
					() -> FunctorTools.perform(PDFDocumentSignerFactory.ID, args));
			String chain = "";
			// Collects the message of every cause, so the licence message key is found at whatever
			// depth it was wrapped; the whole chain also serves as the assertion's failure text.
			for (Throwable t = refused; t != null; t = t.getCause()) {
				chain += t.getMessage() + "\n";
			}
			assertTrue(chain.contains("CommonSigner.ExLicense"), chain);
			// Released only after the refusal was checked; the stage shutdown follows in the
			// finally.
			document.release(null);
		} finally {
			stage.shutdown();
		}
	}
}
