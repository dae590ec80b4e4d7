/*
 * Factory producing HTML renderers for signed-document validation models. Each renderer receives
 * the detail level read from the args and produces the HTML document type. Rendering is driven by
 * a template script below the base directory of a registered instrument. The report's base locator
 * comes from the validated document, and reports get the suffix valreport.
 */
package de.obvara.stage.report.signature;

import com.rentatix.report.renderer.HTMLBasedReportRenderer;
import com.rentatix.report.renderer.HTMLBasedReportRendererFactory;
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

public class SignatureReportRendererHTMLFactory
		extends
		HTMLBasedReportRendererFactory<HTMLBasedReportRenderer, IVSSignedDocument> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ID = SignatureReportRendererHTMLFactory.class
			.getName();

	@Override
	protected HTMLBasedReportRenderer basicCreateHTMLBasedReportRenderer(
			IVSSignedDocument model, IArgs args) throws ObjectCreationException {
		// The renderer keeps a reference to this factory.
		SignatureReportRendererHTML renderer = new SignatureReportRendererHTML(
				this);
		// The cast relies on getEnumItem returning an item from META, which holds only
		// SignatureReportDetailLevel items.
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
		// Looks up the HTML document type by its registered class name in the document outlet.
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.html.HTMLDocumentType");
	}

	@Override
	protected ILocator getReportBaseLocator(IVSSignedDocument model) {
		// Returns null when the signed document has no underlying document.
		IDocument doc = model.getSignedDocument().getDocument();
		if (doc != null) {
			return doc.getLocator();
		}
		return null;
	}

	@Override
	protected String getReportSuffix(IVSSignedDocument model) {
		return "valreport"; //$NON-NLS-1$
	}

	@Override
	protected String getTemplateName(IVSSignedDocument model) {
		// The template is scripts/reportPDFSignatureValidation.jst below the instrument's base
		// directory, returned as an absolute path so it does not depend on the working directory.
		File baseDir = InstrumentTools.lookupInstrument(
				InstrumentRegistry.get(),
				"de.obvara.stage.signlive.ReportPDFSignatureValidation")
				.getBaseDir();
		File reportScript = new File(baseDir,
				"scripts/reportPDFSignatureValidation.jst");
		return reportScript.getAbsolutePath();
	}

}
