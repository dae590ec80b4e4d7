/*
 * Both tests share assertRefused, which starts a renderer and expects it to fail with a
 * LicenseException and no result. The first test builds renderers straight from their factories'
 * constructors. The second installs a global instrument registry and makes a real CMS signature
 * over a short text, then wraps it in a validation model. It builds the PDF, HTML and text
 * renderers through their factories with that model, and checks that each names an existing
 * template file and is still refused. It then fills the text renderer's template with the model
 * through a plain ReportRendererText.
 */
package de.obvara.stage.report.signature;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.report.renderer.CommonReportRenderer;
import com.rentatix.report.renderer.ReportRendererText;
import com.rentatix.report.renderer.TemplateBasedReportRenderer;
import com.rentatix.security.document.validation.SignedDocument;
import com.rentatix.security.document.validation.VSSignedDocument;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.security.TestKeys;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

/**
 * The text and HTML validation report renderers refuse to render while the validation
 * licence is missing, and produce no report; made by their declared factories they first find
 * their templates in the report instrument, which render a validation result.
 */
class SignatureReportRendererTest {

	@Test
	void unlicensedReportsAreRefused() throws Exception {
		// Neither renderer is given a model, so nothing here depends on validation data, only on
		// the licence refusal.
		assertRefused(new SignatureReportRendererText(new SignatureReportRendererTextFactory()));
		assertRefused(new SignatureReportRendererHTML(new SignatureReportRendererHTMLFactory()));
	}

	@Test
	void templatesOfTheReportInstrument() throws Exception {
		// The registry is installed as the global one before any factory runs, so createInstance
		// can find the report instrument's templates through it.
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		registry.load(getClass().getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		TestKeys.installSecurityInstrument();
		KeyPair keys = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Reported Signer", keys);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// One SHA256withRSA signer over the self-signed certificate, whose subject later appears
		// in the rendered report.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), certificate));
		// The certificate is embedded in the CMS so the report can name the signer without any
		// outside store.
		generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
		SignedDocument signed = new SignedDocument(null);
		// generate(..., true) encapsulates the content "report me" inside the signature, so the
		// container needs no separate document.
		signed.addContainer(new PKCS7SignatureContainer(new PKCS7Signature(generator
				.generate(new CMSProcessableByteArray("report me".getBytes(StandardCharsets.UTF_8)), true).getEncoded())));
		// One model serves all three factories, each receiving it as the named argument "model".
		VSSignedDocument model = VSSignedDocument.create(signed);

		// text is assigned inside the array initializer, so after the loop its template name and
		// document type are at hand for the plain renderer.
		TemplateBasedReportRenderer text = null;
		for (TemplateBasedReportRenderer renderer : new TemplateBasedReportRenderer[] {
				(TemplateBasedReportRenderer) new SignatureReportRendererPDFFactory().createInstance(Args.createNamed("model", model)),
				(TemplateBasedReportRenderer) new SignatureReportRendererHTMLFactory().createInstance(Args.createNamed("model", model)),
				text = (TemplateBasedReportRenderer) new SignatureReportRendererTextFactory().createInstance(Args.createNamed("model", model)) }) {
			// The template name must be a path to an existing file; the name is the failure
			// message.
			assertTrue(new File(renderer.getTemplateName()).isFile(), renderer.getTemplateName());
			// Even with a model, every factory-made renderer is refused before rendering.
			assertRefused(renderer);
		}
		// behind the licence check: the text template filled with the result
		ReportRendererText plain = new ReportRendererText(null);
		plain.setTemplateName(text.getTemplateName());
		plain.setModel(model);
		plain.setRenderedDocumentType(text.getRenderedDocumentType());
		plain.start();
		// On failure the renderer's exception text is the message.
		assertTrue(plain.isOk(), String.valueOf(plain.getException()));
		// The result is an IDocument; the string form of its implementation is the rendered text
		// checked below.
		String report = String.valueOf(((de.obvara.document.model.IDocument<?>) plain.getResult()).getImpl());
		// The report must carry the first signature's label and the signer subject from the
		// certificate made above.
		assertTrue(report.contains("Signature 1.1: ") && report.contains("Signer: CN=Reported Signer"), report);
	}

	/**
	 * Each check runs after start() returns, so start() is expected to finish the run and record
	 * the failure rather than throw.
	 */
	static void assertRefused(CommonReportRenderer renderer) throws Exception {
		renderer.start();
		assertTrue(renderer.isFailed());
		assertInstanceOf(LicenseException.class, renderer.getException());
		assertNull(renderer.getResult());
	}
}
