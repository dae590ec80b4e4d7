/*
 * Creates SignatureReportRendererOASISXML instances for IVSSignedDocument models and configures
 * them from an argument set: output locator, report name, model and the five report options. It
 * also supplies the pieces the base factory needs: the report name, the base locator taken from
 * the signed document, the fixed "valreport" suffix and the XML document type of the output.
 */
package de.obvara.stage.report.signature.oasis;

import com.rentatix.report.common.CommonReportRendererFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.stage.report.signature.oasis.builder.VerificationReportDetailLevel;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Die default Factory fuer XML Signaturberichte (nach OASIS Schema)
 * 
 */
@SuppressWarnings("unchecked")
public class SignatureReportRendererOASISXMLFactory
		extends
		CommonReportRendererFactory<SignatureReportRendererOASISXML, IVSSignedDocument> {

	public static final String ID = SignatureReportRendererOASISXMLFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureReportRendererOASISXMLFactory() {
		super();
	}

	/**
	 * Defaults when an argument is absent: includeVerifier true, the three value-inclusion and
	 * expansion flags false, detail level META. The "locator" argument is resolved through
	 * DocumentLocatorFactory, otherwise an in-memory ByteArrayLocator with extension "xml" is
	 * used.
	 */
	@Override
	protected SignatureReportRendererOASISXML basicCreateReportRenderer(
			IVSSignedDocument model, IArgs args) throws ObjectCreationException {
		SignatureReportRendererOASISXML reportRenderer = new SignatureReportRendererOASISXML(
				this);
		reportRenderer.setLocator(ArgTools.getLocator(
				args,
				"locator",
				new ByteArrayLocator(null, getReportName(model, args), "xml"),
				DocumentLocatorFactory.get()));
		reportRenderer.setReportName(getReportName(model, args));
		reportRenderer.setModel(model);
		reportRenderer.setIncludeVerifier(ArgTools.getBool(args,
				SignatureReportRendererOASISXML.ARG_INCLUDEVERIFIER, true));
		reportRenderer.setExpandBinaryValues(ArgTools.getBool(args,
				SignatureReportRendererOASISXML.ARG_EXPANDBINARYVALUES, false));
		reportRenderer
				.setIncludeCertificateValues(ArgTools
						.getBool(args,
								SignatureReportRendererOASISXML.ARG_INCLUDECERTIFICATEVALUES,
								false));
		reportRenderer
				.setIncludeRevocationValues(ArgTools
						.getBool(args,
								SignatureReportRendererOASISXML.ARG_INCLUDEREVOCATIONVALUES,
								false));
		reportRenderer.setReportDetailLevel((VerificationReportDetailLevel) ArgTools
				.getEnumItem(args,
						VerificationReportDetailLevel.META,
						SignatureReportRendererOASISXML.ARG_REPORTDETAILLEVEL));

		return reportRenderer;
	}

	/**
	 * An explicit "reportName" argument is used unchanged. Only when it is missing is the name
	 * derived from the model by the inherited createReportName, with "replaceExtension" defaulting
	 * to false.
	 */
	protected String createReportName(IVSSignedDocument model, IArgs args) {
		String name = ArgTools.getString(args,
				"reportName", null);
		if (name == null) {
			boolean replaceExtension = ArgTools.getBoolean(args,
					"replaceExtension", false);
			name = createReportName(model, replaceExtension);
		}
		return name;
	}

	public Class<IVSSignedDocument> getModelClass() {
		return IVSSignedDocument.class;
	}

	/**
	 * The XML document type is looked up by its class name string at each call.
	 */
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.xml.XMLDocumentType");
	}

	/**
	 * Reports are located next to the signed document. This is null when the signed document has
	 * no document behind it; model.getSignedDocument() itself must not return null.
	 */
	@Override
	protected ILocator getReportBaseLocator(IVSSignedDocument model) {
		IDocument signedDocument = model.getSignedDocument().getDocument();
		if (signedDocument != null) {
			return signedDocument.getLocator();
		}
		return null;
	}

	/**
	 * The same suffix is returned for every model, whatever its content.
	 */
	@Override
	protected String getReportSuffix(IVSSignedDocument model) {
		return "valreport";
	}

}
