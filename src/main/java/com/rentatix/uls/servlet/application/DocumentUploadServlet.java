/*
 * Turns an uploaded request body into a document and a placeholder processor for this servlet's
 * functors, then tears both down once the request ends. createArgs builds the document through
 * getDocument. That method caches the document in a request attribute, so every call within one
 * request reuses one instance. createArgs then launches a processor for that document and stores
 * it in a second request attribute. The document, the processor and a ServletEvent are all put
 * into the call arguments. release reads the two attributes back to stop the processor and release
 * the document before the inherited cleanup runs.
 */
package com.rentatix.uls.servlet.application;

import com.rentatix.uls.servlet.base.FunctorServletRequest;
import com.rentatix.uls.servlet.base.FunctorServletResponse;
import com.rentatix.uls.servlet.codeexit.CodeExitServlet;
import com.rentatix.uls.servlet.codeexit.ServletEvent;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.NullDocumentProcessorFactory;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class DocumentUploadServlet extends CodeExitServlet {

	/**
	 * Request attribute keys that carry the per-request processor and document from createArgs and
	 * getDocument to release.
	 */
	private static final String TEMP_PROCESSOR = "de.obvara.uls.tempprocessor";
	private static final String TEMP_DOCUMENT = "de.obvara.uls.tempdocument";

	/**
	 * The parameter name that will contain the uploaded document at code
	 * execution.
	 */
	public static final String ARG_DOCUMENT = "document";

	public static final String INITPARAM_DOCUMENTTYPE = "documentType";

	/**
	 * If this parameter is defined, we will use this document type to create
	 * documents from the upload if no document type can be derived from its
	 * extension
	 */
	public static final String INITPARAM_DEFAULTDOCUMENTTYPE = "defaultDocumentType";

	/**
	 * Both fields are set once in basicInit. A non-null documentType overrides the type lookup for
	 * every upload.
	 */
	private IDocumentType documentType;
	private IDocumentType defaultDocumentType;

	@Override
	protected void basicInit(ServletConfig config) throws ServletException {
		super.basicInit(config);

		String typeName = config.getInitParameter(INITPARAM_DOCUMENTTYPE);
		documentType = DocumentOutlet.get().lookupDocumentType(typeName);

		typeName = config.getInitParameter(INITPARAM_DEFAULTDOCUMENTTYPE);
		defaultDocumentType = DocumentOutlet.get().lookupDocumentType(typeName);
	}

	/*
	 * should be called in try...finally block
	 */
	@Override
	protected IArgs createArgs(FunctorServletRequest request, FunctorServletResponse response) throws ServletException {
		try {
			Args args = (Args) super.createArgs(request, response);
			IProcessor processor = null;
			// The request is null when arguments are built without a request, as for init and
			// destroy. In that case no document is created and the event gets a null processor.
			if (request != null) {
				// ensure that the substitute document and processor are created
				IDocument doc = getDocument(request);
				args.put(ARG_DOCUMENT, doc);
				processor = createTargetProcessor(doc);
				// The processor is stored here, before the event is built, so release can stop it
				// even if a later step throws.
				request.setAttribute(TEMP_PROCESSOR, processor);
			}
			// The same event goes in three times: as a facade under "event" and as the raw object
			// under both "jevent" and "jEvent".
			ServletEvent jevent = new ServletEvent(this, processor);
			args.put("event", FacadeTools.createFacade(jevent));
			args.put("jevent", jevent);
			args.put("jEvent", jevent);
			return args;
		} catch (IOException e) {
			throw new ServletException("can't create document", e);
		} catch (Exception e) {
			throw new ServletException("can't create processor", e);
		}
	}

	protected IDocument createDocument(ServletRequest request) throws IOException {
		ILocator locator = getLocator((HttpServletRequest) request);
		// The type is resolved in order: configured documentType, then the type for
		// locator.getType(), then defaultDocumentType, then the environment default. For example,
		// with nothing configured and no type for the locator's type, the environment default is
		// used. Only if all four are null does this throw.
		IDocumentType docType = documentType;
		if (docType == null) {
			docType = DocumentTools.getDocumentTypeForExtension(locator.getType());
		}
		if (docType == null) {
			docType = defaultDocumentType;
		}
		if (docType == null) {
			docType = DocumentEnvironment.get().getDefaultDocumentType();
		}
		if (docType == null) {
			throw new IOException("unknown document type for '" + locator.getFullName() + "'");
		}
		try {
			// Creation failures become IOException, so createArgs reports them as document errors.
			return docType.createFromLocator(locator, Args.create());
		} catch (Exception e) {
			throw new IOException("error creating document for '" + locator.getFullName() + "'", e);
		}
	}

	protected IProcessor createTargetProcessor(IDocument document) throws ObjectCreationException {
		Args args = Args.create();
		args.put("document", document);
		// The processor is launched by factory ID, with the document passed as its "document"
		// argument.
		IProcessor processor = (IProcessor) FunctorTools.launch(NullDocumentProcessorFactory.ID, args);
		return processor;
	}

	public IDocument getDocument(ServletRequest request) throws IOException {
		IDocument document = (IDocument) request.getAttribute(TEMP_DOCUMENT);
		// The document is created only on the first call in a request; later calls return the
		// stored instance.
		if (document == null) {
			document = createDocument(request);
			request.setAttribute(TEMP_DOCUMENT, document);
		}
		return document;
	}

	/**
	 * Stop the temporary processor and release the temporary document.
	 */
	@Override
	protected void release(FunctorServletRequest request, FunctorServletResponse response, IArgs args)
			throws IOException {
		// An attribute may be missing if createArgs failed early, so each one is null-checked.
		IProcessor processor = (IProcessor) request.getAttribute(TEMP_PROCESSOR);
		if (processor != null) {
			processor.stop();
		}
		IDocument document = (IDocument) request.getAttribute(TEMP_DOCUMENT);
		if (document != null) {
			document.release(document);
			// A positive reference count after release means others still hold the temporary file.
			// This is only logged.
			if (document.getReferenceCount() > 0) {
				PACKAGE.Log.log(Level.WARN, "temporary file '" + document.getLocator() + "' is still in use");
			}
		}
		// The inherited cleanup runs last, after the processor and document have been let go.
		super.release(request, response, args);
	}
}
