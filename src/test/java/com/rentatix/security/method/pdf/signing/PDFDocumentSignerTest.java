/*
 * Exercises PDFDocumentSigner from start to finish. Each test builds a one-page PDF with PDFBox,
 * gives the signer a digest signer (from TestKeys or a dynamic proxy), signs either raw bytes
 * through signPDF or a document through basicSign, and reloads the result with PDFBox to count its
 * signature dictionaries. assertVerifies closes the loop by rebuilding the CMS from the
 * signature's Contents and the bytes its ByteRange covers, then checking it against the
 * certificate. The tests that sign a document rather than bytes use args that basicSign reads (a
 * locator template or a destination) to pick the output file, and they inspect the source file
 * separately.
 */
package com.rentatix.security.method.pdf.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.document.pdf.PDFDocumentType;
import com.rentatix.pdf.processor.pageinserter.PageInserter;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.TestKeys;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signing a PDF appends an incremental update with a CAdES signature (CMS over the byte
 * ranges, made with the digest signer or, by a signer above the basic level, made by it) that
 * verifies against the signer certificate.
 */
class PDFDocumentSignerTest {

	/**
	 * A raw key signer with a self-signed certificate signs a blank page; the result must hold
	 * exactly one signature, carry the reason given as ARG_REASON and the SUBFILTER_CADES
	 * subfilter, and verify over its byte ranges.
	 */
	@Test
	void signatureVerifiesOverByteRanges() throws Exception {
		KeyPair pair = TestKeys.rsa();
		X509Certificate jdkCertificate = TestKeys.selfSigned("CN=PDF Signer", pair);

		ISigner signer = TestKeys.rawSigner(pair.getPrivate(), jdkCertificate);

		// The input is a blank one-page PDF saved to memory; the PDDocument is closed before
		// signing, so the signer sees only these bytes.
		ByteArrayOutputStream source = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(source);
		}

		// The second argument, the document, is null because signPDF is handed the PDF as bytes.
		PDFDocumentSigner pdfSigner = new PDFDocumentSigner(null, null);
		pdfSigner.setDigestSigner(signer);
		// getArgs is the arg map the signer reads while signing; the reason put here is read back
		// from the signature dictionary below.
		pdfSigner.getArgs().put(PDFDocumentSigner.ARG_REASON, "test");
		byte[] signed = pdfSigner.signPDF(source.toByteArray());

		try (PDDocument doc = PDDocument.load(signed)) {
			List<PDSignature> signatures = doc.getSignatureDictionaries();
			assertEquals(1, signatures.size());
			PDSignature signature = signatures.get(0);
			assertEquals("test", signature.getReason());
			assertEquals(PDFDocumentSigner.SUBFILTER_CADES, signature.getSubFilter());
			assertVerifies(signed, signature, jdkCertificate);
		}
	}

	/**
	 * A visible field whose caption has letters Helvetica cannot show is signed all the same.
	 */
	@Test
	void visibleFieldCaptionOutsideFontIsSigned() throws Exception {
		KeyPair pair = TestKeys.rsa();
		ByteArrayOutputStream source = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(source);
		}
		PDFDocumentSigner pdfSigner = new PDFDocumentSigner(null, null);
		pdfSigner.setDigestSigner(TestKeys.rawSigner(pair.getPrivate(), TestKeys.selfSigned("CN=PDF Signer", pair)));
		// The caption reaches the decorator as a named arg of an InstanceSpec stored under the
		// decorator role key; the spec's class is plain Object.
		pdfSigner.getArgs().put(DecoratorSelectionWizard.ROLE_DECORATOR,
				InstanceSpec.createFromFactory(Object.class, null, Args.createNamed(CommonSignatureDecorator.ARG_TEXT, "Łukasz Żółć")));
		// ARG_FIELD asks for a new visible field named Signature on page index 0, with a 200 by 50
		// rectangle whose corner is at 50,50.
		pdfSigner.getArgs().put(PDFDocumentSigner.ARG_FIELD,
				new NewFieldReference(null, "Signature", new Rectangle2D.Double(50, 50, 200, 50), 0));
		byte[] signed = pdfSigner.signPDF(source.toByteArray());
		try (PDDocument doc = PDDocument.load(signed)) {
			assertEquals(1, doc.getSignatureDictionaries().size());
		}
	}

	/**
	 * A signer above the basic level (Gears) makes the CMS itself for the digest of the byte
	 * ranges and has no certificate path before signing.
	 */
	@Test
	void containerSignerSignsByteRangeDigest() throws Exception {
		KeyPair pair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Remote Signer", pair);
		// The proxy answers ISigner calls by method name. Every hash algorithm name is SHA256, and
		// sign builds a detached CMS. Any other method returns false for boolean, 0 for int and
		// null otherwise, so the signer gets no certificate path from it.
		ISigner signer = (ISigner) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ISigner.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getPreferredHashAlgorithmName":
						case "getHashAlgorithmName":
							return "SHA256";
						case "getSupportedHashAlgorithmNames":
							return Collections.singletonList("SHA256");
						case "sign":
							// as the Gears service: a detached CMS whose message digest is the given one
							byte[] digest = DigestInfo.getInstance(args[0]).getDigest();
							CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
							// The attribute generator replaces the default signed attributes with
							// only messageDigest and contentType data. Because the digest is
							// supplied from outside, the signature over these attributes is made
							// without the content ever being read.
							cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
									.setSignedAttributeGenerator(parameters -> new AttributeTable(new Attribute(
											CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest)))).add(
													CMSAttributes.contentType, CMSObjectIdentifiers.data))
									.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()), certificate));
							cms.addCertificate(new JcaX509CertificateHolder(certificate));
							// CMSAbsentContent with encapsulation off yields a detached signature,
							// so whoever verifies it must supply the byte-range content.
							return cms.generate(new CMSAbsentContent(), false).getEncoded();
						default:
							Class<?> type = method.getReturnType();
							// Defaults follow the primitive return type, so a caller unboxing a
							// boolean or int result gets false or 0 instead of a null.
							return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
					}
				});
		ByteArrayOutputStream source = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(source);
		}
		PDFDocumentSigner pdfSigner = new PDFDocumentSigner(null, null);
		pdfSigner.setDigestSigner(signer);
		byte[] signed = pdfSigner.signPDF(source.toByteArray());
		try (PDDocument doc = PDDocument.load(signed)) {
			assertVerifies(signed, doc.getSignatureDictionaries().get(0), certificate);
		}
	}

	/**
	 * The wizard's destination args (preferences page "WidgetPDFDestinationLocatorPage", arg
	 * "locaterTemplate") name the signed file; the document itself stays as it was.
	 */
	@Test
	void signedFileFollowsLocatorTemplate(@TempDir Path dir) throws Exception {
		KeyPair pair = TestKeys.rsa();
		Path source = dir.resolve("contract.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(source.toFile());
		}
		// The IDocument proxy answers only getLocator, with the source file; booleans come back
		// false and everything else null, so the signer can find the PDF through its locator
		// alone.
		IDocument<?> document = (IDocument<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IDocument.class }, (proxy, method, args) -> "getLocator".equals(method.getName())
						? new FileLocator(source.toFile()) : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		PDFDocumentSigner pdfSigner = new PDFDocumentSigner(null, document);
		pdfSigner.setDigestSigner(TestKeys.rawSigner(pair.getPrivate(), TestKeys.selfSigned("CN=PDF Signer", pair)));
		Args template = Args.create();
		// The output path is built from the source's folder, base name and extension, so
		// contract.pdf becomes contract_signed.pdf next to it; changeOutputLocator is passed as
		// the string true.
		template.put("locator", "${file.path}\\${file.basename}_signed.${file.extension}");
		template.put("changeOutputLocator", "true");
		pdfSigner.getArgs().put("locaterTemplate", template);
		pdfSigner.basicSign();
		try (PDDocument doc = PDDocument.load(dir.resolve("contract_signed.pdf").toFile())) {
			assertEquals(1, doc.getSignatureDictionaries().size());
		}
		// The source must still carry no signature, which shows that the signed copy went to the
		// templated file and not over the input.
		try (PDDocument doc = PDDocument.load(source.toFile())) {
			assertEquals(0, doc.getSignatureDictionaries().size());
		}
	}

	/**
	 * A PDF changed in the window (a page inserted) is saved to the destination before it is
	 * signed, by the saver of Document &gt; Save.
	 */
	@Test
	void changedDocumentIsSavedAndSigned(@TempDir Path dir) throws Exception {
		KeyPair pair = TestKeys.rsa();
		Path source = dir.resolve("changed.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(source.toFile());
		}
		PDFDocument document = new PDFDocumentType().createFromLocator(new FileLocator(source.toFile()), null);
		// Starting the PageInserter on the loaded document adds a page in memory, so the document
		// now differs from the one-page file on disk.
		new PageInserter(null, document).start();
		PDFDocumentSigner pdfSigner = new PDFDocumentSigner(null, document);
		pdfSigner.setDigestSigner(TestKeys.rawSigner(pair.getPrivate(), TestKeys.selfSigned("CN=PDF Signer", pair)));
		// ARG_DESTINATION is a locator for the signed output, here a separate file in the temp
		// folder.
		pdfSigner.getArgs().put(PDFDocumentSigner.ARG_DESTINATION, new FileLocator(dir.resolve("signed.pdf").toFile()));
		pdfSigner.basicSign();
		try (PDDocument doc = PDDocument.load(dir.resolve("signed.pdf").toFile())) {
			// Two pages in the signed file show that the in-memory change was saved before
			// signing, not the one-page file on disk.
			assertEquals(2, doc.getNumberOfPages());
			assertEquals(1, doc.getSignatureDictionaries().size());
		}
	}

	/**
	 * getSignedContent joins the two parts of the file that the ByteRange names, and getContents
	 * yields the CMS from the Contents entry. The first SignerInformation is verified against the
	 * certificate, which checks both the signature over the signed attributes and that
	 * messageDigest equals the digest of that content.
	 */
	private static void assertVerifies(byte[] signed, PDSignature signature, X509Certificate certificate)
			throws Exception {
		byte[] content = signature.getSignedContent(signed);
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), signature.getContents(signed));
		SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
		assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
	}
}
