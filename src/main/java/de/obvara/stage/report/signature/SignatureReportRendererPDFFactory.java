/*
 * Factory producing PDF renderers for signed-document validation models. Each renderer is
 * configured from the args with PDF/A compliance and the detail level. The factory targets the PDF
 * document type and takes the base locator from the validated document. Reports get the suffix
 * valreport and use the same instrument template script as the HTML factory.
 */
package de.obvara.stage.report.signature;

import com.rentatix.report.renderer.HTMLBasedReportRendererFactory;
import com.rentatix.report.renderer.ReportRendererPDF;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;

public class SignatureReportRendererPDFFactory
		extends
		HTMLBasedReportRendererFactory<ReportRendererPDF, IVSSignedDocument> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ID = SignatureReportRendererPDFFactory.class
			.getName();

	@Override
	protected ReportRendererPDF basicCreateHTMLBasedReportRenderer(
			IVSSignedDocument model, IArgs args) throws ObjectCreationException {
		SignatureReportRendererPDF renderer = new SignatureReportRendererPDF(
				this);
		// PDF/A compliance defaults to true when the args hold no pdfaCompliant value.
		renderer.setPdfaCompliant(ArgTools.getBool(args, "pdfaCompliant",
				true));
		// The cast relies on getEnumItem returning an item from META, as in the HTML factory.
		renderer.setDetailLevel((SignatureReportDetailLevel) ArgTools
				.getEnumItem(args, SignatureReportDetailLevel.META,
						SignatureReportDetailLevel.ARG_DETAILLEVEL));
		return renderer;
	}

	@Override
	public Class<IVSSignedDocument> getModelClass() {
		return IVSSignedDocument.class;
	}

	@Override
	public IDocumentType getRenderedDocumentType() {
		// Looks up the PDF document type by its registered class name in the document outlet.
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.pdf.PDFDocumentType");
	}

	@Override
	protected ILocator getReportBaseLocator(IVSSignedDocument model) {
		// getSignedDocument() is dereferenced directly; only a null inner document is handled,
		// yielding a null locator.
		IDocument doc = model.getSignedDocument().getDocument();
		if (doc != null) {
			return doc.getLocator();
		}
		return null;
	}

	@Override
	protected String getReportSuffix(IVSSignedDocument model) {
		// The same suffix as the HTML factory, so both report kinds share the valreport naming.
		return "valreport"; //$NON-NLS-1$
	}

	@Override
	protected String getTemplateName(IVSSignedDocument model) {
		// Resolves the same instrument template as the HTML factory: the script path below its
		// base directory, returned absolute.
		File baseDir = InstrumentTools.lookupInstrument(
				InstrumentRegistry.get(),
				"de.obvara.stage.signlive.ReportPDFSignatureValidation")
				.getBaseDir();
		File reportScript = new File(baseDir,
				"scripts/reportPDFSignatureValidation.jst");
		return reportScript.getAbsolutePath();
	}

}
