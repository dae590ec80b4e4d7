/*
 * Turns the validation model of a signed document into a formatted XML verification report.
 * renderReport snapshots the five option fields into a VerificationReportBuilderContext, lets
 * VerificationReportBuilder turn the model into a VerificationReportType, marshals that with JAXB
 * into a locator, and wraps the locator as the resulting document. The options are set through the
 * setters, normally by SignatureReportRendererOASISXMLFactory, before renderReport runs.
 * createContext reads them at each render. Once the document exists,
 * ValidationProduct.withdrawValidate() is called.
 */
package de.obvara.stage.report.signature.oasis;

import com.rentatix.security.document.validation.IVSSignedDocument;
import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.stage.report.signature.CommonSignatureReportRenderer;
import de.obvara.stage.report.signature.oasis.builder.VerificationReportBuilder;
import de.obvara.stage.report.signature.oasis.builder.VerificationReportBuilderContext;
import de.obvara.stage.report.signature.oasis.builder.VerificationReportDetailLevel;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationReportType;

/**
 * Der Renderer fuer aus XML Bean erzeugte Signaturberichte.
 * 
 */
public class SignatureReportRendererOASISXML extends
		CommonSignatureReportRenderer {

	/**
	 * Argument keys under which the factory reads the options below; callers pass values under
	 * these same names.
	 */
	public static final String ARG_EXPANDBINARYVALUES = "expandBinaryValues";

	public static final String ARG_INCLUDECERTIFICATEVALUES = "includeCertificateValues";

	public static final String ARG_INCLUDEREVOCATIONVALUES = "includeRevocationValues";

	public static final String ARG_INCLUDEVERIFIER = "includeVerifier";

	public static final String ARG_REPORTDETAILLEVEL = "reportDetailLevel";

	private boolean expandBinaryValues;

	private boolean includeCertificateValues;

	private boolean includeRevocationValues;

	private boolean includeVerifier;

	/**
	 * Passed unchanged into the builder context; the factory supplies META as the default when
	 * reading it from the arguments.
	 */
	private VerificationReportDetailLevel reportDetailLevel;

	public SignatureReportRendererOASISXML(IFactory factory) {
		super(factory);
	}

	/**
	 * Copies the current option values into a fresh context, once per renderReport call, so setter
	 * changes made later do not affect a report already being built.
	 */
	protected VerificationReportBuilderContext createContext() {
		VerificationReportBuilderContext context = new VerificationReportBuilderContext();
		context.setExpandBinaryValues(isExpandBinaryValues());
		context.setIncludeCertificateValues(isIncludeCertificateValues());
		context.setIncludeRevocationValues(isIncludeRevocationValues());
		context.setIncludeVerifier(isIncludeVerifier());
		context.setReportDetailLevel(getReportDetailLevel());
		return context;
	}

	/**
	 * Writes the report as XML into the configured locator and returns a document read from that
	 * same locator. The locator therefore has to accept output first and then serve it as input.
	 */
	protected IDocument createDocument(VerificationReportType verificationReport)
			throws JAXBException, IOException, EvaluationException {
		JAXBContext jaxbContext = createJaxbContext();
		Marshaller marshaller = jaxbContext.createMarshaller();
		// Formatted output makes the marshaller emit indented, line-broken XML instead of a single
		// line.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		ILocator locator = getLocator();
		// Without a configured locator, the XML goes to an in-memory ByteArrayLocator named after
		// the evaluated report name with extension "xml".
		if (locator == null) {
			locator = new ByteArrayLocator(null, getReportNameEvaluated(),
					"xml");
		}
		// The stream is closed in finally so it is released even when marshal throws; the document
		// is only created after the close, when the written bytes are complete.
		OutputStream os = locator.getOutputStream();
		try {
			marshaller.marshal(verificationReport, os);
		} finally {
			StreamTools.close(os);
		}
		return DocumentTools.createFromLocator(locator, Args.create());
	}
	
	/**
	 * JAXB accepts a colon-separated list of packages as context path. This list covers the
	 * verification report schema and the other schema packages whose types the builders put into
	 * it (DSS core, SAML, XML-DSig, XAdES, TSL, XML-Enc).
	 */
	private JAXBContext createJaxbContext() throws JAXBException {
		StringBuilder builder = new StringBuilder();
		builder.append("oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema:");
		builder.append("oasis.names.tc.dss._1_0.core.schema:");
		builder.append("oasis.names.tc.saml._1_0.assertion:");		
		builder.append("oasis.names.tc.saml._2_0.assertion:");
		builder.append("org.etsi.uri._01903.v1_3:");
		builder.append("org.etsi.uri._02231.v2_:");
		builder.append("org.w3._2000._09.xmldsig:");
		builder.append("org.w3._2001._04.xmlenc:");
		return JAXBContext.newInstance(builder.toString());
	}
	
	/**
	 * @return the reportDetailLevel
	 */
	public VerificationReportDetailLevel getReportDetailLevel() {
		return reportDetailLevel;
	}

	/**
	 * @return the expandBinaryValues
	 */
	public boolean isExpandBinaryValues() {
		return expandBinaryValues;
	}

	/**
	 * @return the includeCertificateValues
	 */
	public boolean isIncludeCertificateValues() {
		return includeCertificateValues;
	}

	/**
	 * @return the includeRevocationValues
	 */
	public boolean isIncludeRevocationValues() {
		return includeRevocationValues;
	}

	/**
	 * @return the includeVerifier
	 */
	public boolean isIncludeVerifier() {
		return includeVerifier;
	}

	/**
	 * Runs the steps in order: build the JAXB tree, marshal it, then call withdrawValidate. If
	 * building or marshalling throws, withdrawValidate is not reached.
	 */
	protected IDocument renderReport(
			IVSSignedDocument validationModel) throws Exception {
		VerificationReportBuilder builder = new VerificationReportBuilder(createContext(), validationModel);
		VerificationReportType verificationReport = builder.getResult();
		IDocument result = createDocument(verificationReport);
		ValidationProduct.withdrawValidate();
		return result;
	}

	/**
	 * @param expandBinaryValues
	 *            the expandBinaryValues to set
	 */
	public void setExpandBinaryValues(boolean expandBinaryValues) {
		this.expandBinaryValues = expandBinaryValues;
	}

	/**
	 * @param includeCertificateValues
	 *            the includeCertificateValues to set
	 */
	public void setIncludeCertificateValues(boolean includeCertificateValues) {
		this.includeCertificateValues = includeCertificateValues;
	}

	/**
	 * @param includeRevocationValues
	 *            the includeRevocationValues to set
	 */
	public void setIncludeRevocationValues(boolean includeRevocationValues) {
		this.includeRevocationValues = includeRevocationValues;
	}

	/**
	 * @param includeVerifier
	 *            the includeVerifier to set
	 */
	public void setIncludeVerifier(boolean includeVerifier) {
		this.includeVerifier = includeVerifier;
	}

	/**
	 * @param reportDetailLevel
	 *            the reportDetailLevel to set
	 */
	public void setReportDetailLevel(
			VerificationReportDetailLevel reportDetailLevel) {
		this.reportDetailLevel = reportDetailLevel;
	}

}
