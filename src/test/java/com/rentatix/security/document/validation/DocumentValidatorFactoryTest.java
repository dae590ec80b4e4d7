/*
 * All tests share one counting CA responder and one headless stage. @BeforeAll starts the
 * responder, which also makes the CA keys, issues the "Good" certificate, launches the stage and
 * imports the CA certificate as anchor; @AfterAll stops both. Tests build signed files: PDFs
 * signed through PDFBox with a detached CMS, CMS .p7m and .p7s files, and XML signatures from the
 * XML signer functors. They pass them through validate, which also requires exactly one signature
 * container, and check entry states, request counters or the DSS-X report marshalled with JAXB.
 * The counters are static and are reset just before the validation a test measures, and
 * revocations stay on the shared CA for the rest of the class.
 */
package com.rentatix.security.document.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.certstore.CertificateStoreImplTools;

import com.rentatix.report.base.ReportEnvironment;
import com.rentatix.report.renderer.CommonReportRenderer;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.stage.report.signature.oasis.SignatureReportRendererOASISXMLFactory;
import de.obvara.stage.report.signature.oasis.builder.VerificationReportBuilder;
import de.obvara.stage.report.signature.oasis.builder.VerificationReportBuilderContext;
import de.obvara.stage.report.signature.oasis.builder.VerificationReportDetailLevel;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TestPki;
import standin.ocsp.OcspServer;

/**
 * In the stage launched headless, documents loaded through the trusted locators are
 * validated by the declared document validator with the certificate checked at the OCSP stand-in:
 * a signed PDF is valid, a changed one invalid, one signed by a revoked certificate invalid; CMS
 * files (.p7m, .p7s) and XML signatures made by the XML document signers are their own signature
 * containers; a certificate with only a CRL address is checked at the CRL stand-in. The DSS-X
 * report is offered and renders the OCSP answers.
 */
class DocumentValidatorFactoryTest {

	/**
	 * Counts OCSP requests across all tests. It is an AtomicInteger because the responder
	 * increments it while the test thread reads and resets it.
	 */
	private static final AtomicInteger OCSP_REQUESTS = new AtomicInteger();

	/**
	 * Counts CRL fetches in the same way; only crlFetchedAndDssxReport resets and reads it.
	 */
	private static final AtomicInteger CRL_REQUESTS = new AtomicInteger();

	/**
	 * Set as a side effect of the CountingResponder constructor. crlFetchedAndDssxReport needs it
	 * to issue a certificate with the CA key outside the responder.
	 */
	private static KeyPair caKeys;

	/**
	 * The shared CA and responder: it issues certificates, records revocations and serves OCSP and
	 * the CRL for every test.
	 */
	private static OcspServer ca;

	private static ContainerBuilder stage;

	@TempDir
	static Path dir;

	/**
	 * The key of the "Good" certificate, used for every signature that is expected to validate.
	 */
	private static KeyPair goodKeys;

	private static X509Certificate good;

	/** The responder, counting the requests it answers. */
	static class CountingResponder extends OcspServer {

		/**
		 * The assignment inside the this(...) argument is the only place to keep the new keys,
		 * since the chained constructor call must come first.
		 */
		CountingResponder() throws Exception {
			this(caKeys = TestKeys.rsa());
		}

		/**
		 * Builds the CA certificate from the given keys, listens on port 0 and calls startServer
		 * before the constructor returns.
		 */
		private CountingResponder(KeyPair keys) throws Exception {
			super(0, standin.TestPki.createCa("Test CA", keys), keys.getPrivate());
			startServer();
		}

		@Override
		public byte[] respond(byte[] request) throws IOException {
			// Counts first and then delegates, so a request is counted even when the answer fails.
			OCSP_REQUESTS.incrementAndGet();
			return super.respond(request);
		}

		@Override
		public synchronized X509CRL getCrl() throws GeneralSecurityException {
			CRL_REQUESTS.incrementAndGet();
			return super.getCrl();
		}
	}

	@BeforeAll
	static void launch() throws Exception {
		// Order matters: the responder and CA keys must exist before "Good" is issued, and the
		// stage must run before the anchor can be imported.
		ca = new CountingResponder();
		goodKeys = TestKeys.rsa();
		good = ca.issue("Good", goodKeys.getPublic());
		stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		Path anchor = dir.resolve("ca.pem");
		// The CA certificate is written as PEM and imported under group "test", so chains that end
		// at this CA validate in every test.
		Files.writeString(anchor, "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(ca.getCaCertificate().getEncoded()) + "\n-----END CERTIFICATE-----\n");
		CertificateStoreImplTools.importAll(new FileLocator(anchor.toFile()), "test");
	}

	@AfterAll
	static void stop() {
		stage.shutdown();
		ca.stop();
	}

	@Test
	void pdfSignaturesWithOcsp() throws Exception {
		byte[] signed = signPdf(goodKeys, good);
		Path goodPdf = Files.write(dir.resolve("good.pdf"), signed);
		// Reset right before the validation, so the count covers only this PDF and not requests
		// from earlier tests.
		OCSP_REQUESTS.set(0);
		IVSSignedDocument state = validate(goodPdf);
		assertTrue(state.isValid(), String.valueOf(entry(state).getMessages()));
		assertTrue(OCSP_REQUESTS.get() > 0, "OCSP stand-in asked");

		// ISO-8859-1 maps every byte to one char and back, so the replace changes only the text
		// bytes. The new text has the same length, so the signed byte range still fits and only
		// its digest stops matching. The literal "(Contract 4711)" is in the file because signPdf
		// writes its content stream uncompressed.
		String text = new String(signed, StandardCharsets.ISO_8859_1);
		Path changed = Files.write(dir.resolve("changed.pdf"),
				text.replace("(Contract 4711)", "(Contract 9999)").getBytes(StandardCharsets.ISO_8859_1));
		// Only the signature state is checked here, since the document bytes no longer match the
		// signed digest.
		assertTrue(entry(validate(changed)).getSignatureState().isInvalid());

		KeyPair revokedKeys = TestKeys.rsa();
		X509Certificate revoked = ca.issue("Revoked", revokedKeys.getPublic());
		// The revocation stays recorded on the shared CA, so this certificate is never reused as a
		// good signer.
		ca.revoke(revoked.getSerialNumber());
		IVSSignatureEntry entry = entry(validate(Files.write(dir.resolve("revoked.pdf"), signPdf(revokedKeys, revoked))));
		// The signature over the bytes still holds, but the OCSP answer marks the certificate
		// revoked, and that alone makes the entry invalid.
		assertTrue(entry.getSignatureState().isValid());
		assertTrue(entry.getCertificateState().getOCSPState().isInvalid());
		assertTrue(entry.isInvalid());
	}

	/**
	 * A certificate naming only a CRL is checked at it; the DSS-X report is offered, refused without
	 * licence, and behind the check built with the OCSP answers of a validation.
	 */
	@Test
	void crlFetchedAndDssxReport() throws Exception {
		KeyPair keys = TestKeys.rsa();
		// Issued directly with the CA key rather than through the responder's issue, with the
		// responder's CRL address; the Javadoc above relies on this certificate naming only that
		// CRL.
		X509Certificate crlOnly = TestPki.issue(ca.getCaCertificate(), caKeys.getPrivate(), "CRL only",
				keys.getPublic(), null, null, ca.getCrlUrl());
		// Revoked before validation, so the CRL the validator fetches already lists it.
		ca.revoke(crlOnly.getSerialNumber());
		CRL_REQUESTS.set(0);
		IVSSignatureEntry entry = entry(validate(Files.write(dir.resolve("crl.pdf"), signPdf(keys, crlOnly))));
		assertTrue(entry.getCertificateState().getCRLState().isInvalid());
		assertTrue(entry.isInvalid());
		assertTrue(CRL_REQUESTS.get() > 0, "CRL stand-in asked");

		IVSSignedDocument state = validate(Files.write(dir.resolve("report.pdf"), signPdf(goodKeys, good)));
		// The DSS-X renderer must be among the renderer factories offered for IVSSignedDocument;
		// orElseThrow fails the test if it is missing.
		IFactory dssx = Arrays.stream(ReportEnvironment.get().getReportRendererFactories(IVSSignedDocument.class))
				.filter(f -> f instanceof SignatureReportRendererOASISXMLFactory).findFirst().orElseThrow();
		CommonReportRenderer renderer = (CommonReportRenderer) dssx.createInstance(Args.createNamed("model", state));
		// Without a licence the renderer does not throw from start; it keeps a LicenseException,
		// which the test reads back.
		renderer.start();
		assertInstanceOf(LicenseException.class, renderer.getException());
		// The report is then built directly with the builder, outside the licence check, at detail
		// level ALL so the OCSP validity of the validation above appears in it.
		VerificationReportBuilderContext context = new VerificationReportBuilderContext();
		context.setReportDetailLevel(VerificationReportDetailLevel.ALL);
		StringWriter report = new StringWriter();
		// The context path names four generated packages, separated by colons; the marshaller
		// needs every package the report tree refers to.
		JAXBContext.newInstance("oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema:"
				+ "oasis.names.tc.dss._1_0.core.schema:org.etsi.uri._01903.v1_3:org.w3._2000._09.xmldsig")
				.createMarshaller().marshal(new VerificationReportBuilder(context, state).getResult(), report);
		assertTrue(report.toString().contains("OCSPValidity"), report.toString());
	}

	/**
	 * Behind the licence check, the DSS-X report holds a certificate and an OCSP answer as their
	 * encodings, which the binding writes once in Base64.
	 */
	@Test
	void dssxReportValuesAreTheEncodings() throws Exception {
		// A separate validation of a new good PDF, so the report holds a certificate and an OCSP
		// answer from this run.
		IVSSignedDocument state = validate(Files.write(dir.resolve("values.pdf"), signPdf(goodKeys, good)));
		VerificationReportBuilderContext context = new VerificationReportBuilderContext();
		context.setReportDetailLevel(VerificationReportDetailLevel.ALL);
		// Both switches are needed: without them the report carries no CertificateValue or
		// OCSPValue elements to check.
		context.setIncludeCertificateValues(true);
		context.setIncludeRevocationValues(true);
		StringWriter report = new StringWriter();
		JAXBContext.newInstance("oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema:"
				+ "oasis.names.tc.dss._1_0.core.schema:org.etsi.uri._01903.v1_3:org.w3._2000._09.xmldsig")
				.createMarshaller().marshal(new VerificationReportBuilder(context, state).getResult(), report);
		String xml = report.toString();
		// The certificate value must be the plain standard Base64 of its DER encoding, with no
		// line breaks, placed right after the opening tag.
		assertTrue(xml.contains("<CertificateValue>" + Base64.getEncoder().encodeToString(good.getEncoded())), xml);
		Matcher ocsp = Pattern.compile("<OCSPValue>([^<]*)</OCSPValue>").matcher(xml);
		assertTrue(ocsp.find(), xml);
		// Decoding once must give DER that parses as an ASN.1 SEQUENCE. A value Base64-encoded
		// twice would decode to Base64 text instead, which does not parse that way.
		assertInstanceOf(ASN1Sequence.class, ASN1Primitive.fromByteArray(Base64.getDecoder().decode(ocsp.group(1))));
	}

	@Test
	void cmsFilesAreTheirContainers() throws Exception {
		// The content is also written as data.txt because the .p7s is detached and carries no
		// content of its own; the .p7m encapsulates it.
		byte[] content = "Invoice 4711: 12.50 EUR".getBytes(StandardCharsets.UTF_8);
		Files.write(dir.resolve("data.txt"), content);
		assertTrue(validate(Files.write(dir.resolve("data.txt.p7m"), cms(content, true))).isValid());
		assertTrue(validate(Files.write(dir.resolve("data.txt.p7s"), cms(content, false))).isValid());
		byte[] tampered = cms(content, true);
		int at = indexOf(tampered, content);
		// Flips the lowest bit of the first content byte inside the encapsulated CMS: 'I', 0x49,
		// becomes 'H', 0x48, so the digest no longer matches while the structure still parses.
		tampered[at] ^= 1;
		assertTrue(validate(Files.write(dir.resolve("tampered.txt.p7m"), tampered)).isInvalid());
	}

	@Test
	void xmlSignedPastTheLicenceCheckValidates() throws Exception {
		Path invoice = Files.writeString(dir.resolve("invoice.xml"), "<invoice><total>12.50</total></invoice>");
		// Both XML signer functors get the same invoice, signer and XAdES format; each output file
		// must validate on its own.
		for (String signer : new String[] { "XMLDocumentInternalSignerFactory", "XMLDocumentExternalSignerFactory" }) {
			IDocument<?> document = DocumentTools.createDocument(new FileLocator(invoice.toFile()));
			Args args = Args.create();
			args.put("document", document);
			args.put("digestSigner", signer());
			args.put("format", "XAdES");
			args.put("destination", dir.resolve(signer + ".xml").toString());
			FunctorTools.perform("com.rentatix.security.method.xml.signing." + signer, args);
			document.release(null);
			assertTrue(validate(dir.resolve(signer + ".xml")).isValid(), signer);
		}
		String enveloped = Files.readString(dir.resolve("XMLDocumentInternalSignerFactory.xml"));
		// The enveloped file holds the invoice itself, so changing its total must break the
		// signature.
		Path changed = Files.writeString(dir.resolve("changed.xml"), enveloped.replace("12.50", "99.50"));
		assertTrue(validate(changed).isInvalid());
		// enveloping: the external signer embedding an XML document holds it as XML in its Object
		IDocument<?> document = DocumentTools.createDocument(new FileLocator(invoice.toFile()));
		Args args = Args.create();
		args.put("document", document);
		args.put("digestSigner", signer());
		// With embedDocument set and no format given, the external signer embeds the document; the
		// check on <total>12.50</total> shows it is kept as XML, not as encoded text.
		args.put("embedDocument", Boolean.TRUE);
		args.put("destination", dir.resolve("enveloping.xml").toString());
		FunctorTools.perform("com.rentatix.security.method.xml.signing.XMLDocumentExternalSignerFactory", args);
		document.release(null);
		assertTrue(Files.readString(dir.resolve("enveloping.xml")).contains("<total>12.50</total>"));
		assertTrue(validate(dir.resolve("enveloping.xml")).isValid());
	}

	/**
	 * A detached container in another folder references the signed file by name, resolved beside
	 * it; a container whose signing fails is not left behind.
	 */
	@Test
	void detachedContainerInAnotherFolder() throws Exception {
		Path note = Files.writeString(dir.resolve("note.txt"), "note");
		Path other = Files.createDirectories(dir.resolve("other/dir"));
		IDocument<?> document = DocumentTools.createDocument(new FileLocator(note.toFile()));
		try {
			Args args = Args.create();
			args.put("document", document);
			args.put("digestSigner", signer());
			args.put("destination", other.resolve("note.xml").toString());
			FunctorTools.perform("com.rentatix.security.method.xml.signing.XMLDocumentExternalSignerFactory", args);
			// The detached signature refers to the signed file by the bare name "note.txt",
			// although it was written to another folder.
			assertTrue(Files.readString(other.resolve("note.xml")).contains("URI=\"note.txt\""));
			ISigner signer = signer();
			// The proxy forwards every call to the real signer except sign, which throws, so
			// signing fails after the destination was named.
			args.put("digestSigner", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ISigner.class },
					(proxy, method, arguments) -> {
						if ("sign".equals(method.getName())) {
							throw new IllegalStateException("refused");
						}
						return method.invoke(signer, arguments);
					}));
			args.put("destination", other.resolve("refused.xml").toString());
			assertThrows(FunctorException.class, () -> FunctorTools
					.perform("com.rentatix.security.method.xml.signing.XMLDocumentExternalSignerFactory", args));
			// The failed run must leave no refused.xml behind.
			assertFalse(Files.exists(other.resolve("refused.xml")));
		} finally {
			// The document is released in finally, also when one of the checks fails.
			document.release(null);
		}
	}

	/**
	 * Loads the file through the locator factory, runs the document validator and requires exactly
	 * one signature container. The finally releases the document even when validation throws.
	 */
	private static IVSSignedDocument validate(Path file) throws Exception {
		IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(file.toString()));
		try {
			IVSSignedDocument state = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID,
					Args.createNamed("document", document));
			assertEquals(1, state.getSignatureContainerStates().size(), file.toString());
			return state;
		} finally {
			document.release(null);
		}
	}

	private static IVSSignatureEntry entry(IVSSignedDocument state) {
		// Assumes the first container has at least one entry and that its first entry is an
		// IVSSignatureEntry; otherwise get or the cast fails.
		IVSSignatureContainer container = state.getSignatureContainerStates().get(0);
		return (IVSSignatureEntry) container.getEntryStates().get(0);
	}

	/**
	 * Signs with the good key. With encapsulate true the content is inside the CMS, as for a .p7m;
	 * with false it is detached, as for a .p7s. The CA certificate is added after the signer's.
	 */
	private static byte[] cms(byte[] content, boolean encapsulate) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(goodKeys.getPrivate()), good));
		generator.addCertificates(new JcaCertStore(Arrays.asList(good, ca.getCaCertificate())));
		return generator.generate(new CMSProcessableByteArray(content), encapsulate).getEncoded();
	}

	/**
	 * Scans from the start and returns the first offset where part matches. With a 3-byte part in
	 * 10 bytes it checks offsets 0 to 7 and throws if none matches.
	 */
	private static int indexOf(byte[] bytes, byte[] part) {
		for (int i = 0; i <= bytes.length - part.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part)) {
				return i;
			}
		}
		throw new IllegalArgumentException("not found");
	}

	/** A one page PDF signed with PDFBox (adbe.pkcs7.detached). */
	private static byte[] signPdf(KeyPair keys, X509Certificate certificate) throws Exception {
		// The first pass writes a plain one-page PDF. The second pass loads those bytes and signs
		// with saveIncremental, which needs a document loaded from existing bytes.
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (org.apache.pdfbox.pdmodel.PDPageContentStream stream = new org.apache.pdfbox.pdmodel.PDPageContentStream(
					document, page, org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode.OVERWRITE, false)) {
				stream.beginText();
				stream.setFont(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA, 12);
				stream.showText("Contract 4711");
				stream.endText();
			}
			document.save(plain);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument document = PDDocument.load(plain.toByteArray())) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setSignDate(Calendar.getInstance());
			// PDFBox hands over the signed byte ranges as a stream, and the callback returns a
			// detached CMS over all of them. Checked exceptions are wrapped in IOException, the
			// only one the callback may throw.
			document.addSignature(signature, content -> {
				try {
					CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
					generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
							new JcaDigestCalculatorProviderBuilder().build())
									.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), certificate));
					// The chain is the given certificate followed by the CA certificate, the same
					// for the good and the revoked signer.
					generator.addCertificates(new JcaCertStore(Arrays.asList(certificate, ca.getCaCertificate())));
					return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					throw new IOException(e);
				}
			});
			// saveIncremental appends the signature to the loaded bytes, and those appended bytes
			// are what the tests store as .pdf files.
			document.saveIncremental(out);
		}
		return out.toByteArray();
	}

	/** The good key as a digest signer: raw RSA over the DigestInfo, as a keystore signer signs past its licence check. */
	private static ISigner signer() {
		return TestKeys.rawSigner(goodKeys.getPrivate(), good, ca.getCaCertificate());
	}
}
