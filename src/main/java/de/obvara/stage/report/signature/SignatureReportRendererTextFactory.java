/*
 * Builds the text renderer that turns a validated signed document into a plain-text validation
 * report driven by a script template. The base factory calls the hook methods here. The creation
 * step reads the requested detail level from the arguments. The model class and rendered document
 * type describe what goes in and what comes out. The base locator, suffix and template name say
 * where the report belongs and which script produces it.
 */
package de.obvara.stage.report.signature;

import com.rentatix.report.renderer.ReportRendererText;
import com.rentatix.report.renderer.TemplateBasedReportRenderer;
import com.rentatix.report.renderer.TemplateBasedReportRendererFactory;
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

public class SignatureReportRendererTextFactory extends
		TemplateBasedReportRendererFactory<ReportRendererText, IVSSignedDocument> {

	/**
	 * Id by which other code, such as the wizard factory, refers to this renderer factory.
	 */
	public final static String ID = SignatureReportRendererTextFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureReportRendererTextFactory() {
		super();
	}

	@Override
	protected TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(
			IVSSignedDocument model, IArgs args) throws ObjectCreationException {
		SignatureReportRendererText renderer = new SignatureReportRendererText(this);
		// The "detailLevel" argument is read as an enum item, with META passed as the default.
		SignatureReportDetailLevel level = (SignatureReportDetailLevel) ArgTools
				.getEnumItem(args, SignatureReportDetailLevel.META,
						"detailLevel");
		renderer.setDetailLevel(level);
		return renderer;
	}

	@Override
	public Class<IVSSignedDocument> getModelClass() {
		return IVSSignedDocument.class;
	}

	@Override
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.text.TextDocumentType");
	}

	@Override
	protected ILocator getReportBaseLocator(IVSSignedDocument sigModel) {
		// The signed document's own locator serves as the report base; when no document stands
		// behind the signed document, null is returned instead.
		IDocument document = sigModel.getSignedDocument().getDocument();
		if (document != null) {
			return document.getLocator();
		}
		return null;
	}

	@Override
	protected String getReportSuffix(IVSSignedDocument model) {
		return "valreport";
	}

	@Override
	protected String getTemplateName(IVSSignedDocument document) {
		// The template sits under the base directory of a registered instrument, so the script
		// path is resolved against that directory and returned as an absolute path.
		File baseDir = InstrumentTools.lookupInstrument(
				InstrumentRegistry.get(),
				"de.obvara.stage.signlive.ReportPDFSignatureValidation")
				.getBaseDir();
		return new File(baseDir, "scripts/text/reportTextSignatureValidation.jst")
				.getAbsolutePath();
	}

}
