package com.rentatix.instrument.exchange.framework;

import com.rentatix.claptz.application.model.ApplicationTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.common.DocumentProxy;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * Base importer that works on a document which is either passed in the arguments, created by a
 * subclass default, or loaded from a locator.
 */
public abstract class CommonImporter extends CommonProcessor implements IImporter {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IDocument document;

	private ILocatorFactory expandFactory;

	private ILocator outputLocator;

	/**
	 * @param factory
	 *            The factory instantiating the processor.
	 */
	protected CommonImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void acquireResources() throws IOException {
		// A document from the arguments takes precedence over the subclass default.
		document = DocumentTools.createDocument(getArgs(), ARG_DOCUMENT);
		if (document == null) {
			document = createDefaultDocument();
		}
		// The document is set up before the superclass acquires its own resources.
		super.acquireResources();
	}

	protected void basicOK() {
		setResult(getDocument());
	}

	@Override
	protected void basicStart() throws Exception {
		// Output locator names are expanded through the template evaluator and resolved against
		// the temporary directory.
		super.basicStart();
		FileLocatorFactory locatorFactory = new FileLocatorFactory(
				FileEnvironment.get().getTempDir());
		expandFactory = new ExpandingLocatorFactory(locatorFactory,
				getTemplateEvaluator());
	}

	/**
	 * If subclasses provide a default document so they can produce a resulting
	 * document not based on a given one, they can do so here.
	 * 
	 * @return
	 * @throws IOException
	 */
	protected IDocument createDefaultDocument() throws IOException {
		return null;
	}

	/**
	 * a value input to the locator of {@see getOutputLocator}.
	 * @return
	 */
	protected String getDefaultOutputLocatorName() {
		return null;
	}

	/**
	 * @return The {@link IDocument} holding the imported data.
	 */
	@Override
	public IDocument getDocument() {
		// A proxy is replaced by its realized document, so callers always get the realized
		// document.
		if (document instanceof DocumentProxy) {
			return ((DocumentProxy) document).getRealized();
		}
		return document;
	}

	/**
	 * The locator used to store the constructed document
	 * 
	 * @return
	 */
	public ILocator getOutputLocator() {
		// The locator is resolved lazily and cached after the first success. If no locator can be
		// resolved, the lookup is tried again on every call.
		if (outputLocator == null) {
			// This depends on basicStart having set expandFactory.
			outputLocator = ArgTools.getLocator(getArgs(),
					IImporter.ARG_OUTPUTLOCATOR, null, expandFactory);
			if (outputLocator == null) {
				if (getDefaultOutputLocatorName() != null) {
					try {
						// A name that cannot be turned into a locator leaves the result null
						// instead of failing.
						outputLocator = expandFactory
								.createLocator(getDefaultOutputLocatorName());
					} catch (IOException e) {
						// forget it, outputLocator is null
					}
				}
			}
		}
		return outputLocator;
	}

	/**
	 * 
	 * @return
	 * @throws FunctorException
	 */
	protected IDocument loadDocument() throws FunctorException {
		Args a = Args.create();
		a.put("locatorRecentContext", null);
		// The loader is run with a null locatorRecentContext.
		return (IDocument) FunctorTools.perform(
				"com.rentatix.application.document.processor.DocumentLoaderFactory",
				a);
	}

	/**
	 * Load the referenced document from the locator. If the document can not be
	 * found ask the user to search a file. If the latter fails, throw an
	 * exception.
	 * 
	 * @param locator
	 * @return
	 * @throws IOException
	 * @throws FunctorException
	 */
	public IDocument loadDocument(ILocator locator) throws IOException,
			FunctorException {
		// A document that was already set wins over the locator.
		if (document != null) {
			// document was explicitely given
			return document;
		}

		// nothing loaded, no document given - ask for filesystem search
		IDocument result = null;
		// A missing or nonexistent locator leads to asking the user whether to search for the
		// file.
		if ((locator != null) && locator.exists()) {
			result = DocumentTools.createDocument(locator);
		} else {
			IComponent component = null;
			if (ApplicationTools.getApplicationWindow() != null) {
				component = (IComponent) ApplicationTools.getApplicationWindow()
						.getComponent();
			}
			IMessage searchTitle = Msg.getMessage(
					"ImportProcessor.QuestionSearchTitle");
			IMessage question;
			if (locator == null) {
				question = Msg.getMessage(
						"ImportProcessor.QuestionSearchMessageNoFile");
			} else {
				question = Msg.getMessage(
						"ImportProcessor.QuestionSearchMessage", locator.getFullName());
			}
			// No is the default answer. Answering No leaves the result null, and no exception is
			// thrown.
			int userAnswer = RequestConfirmation.requestYesNo(
					ApplicationTools.getApplicationWindow(), searchTitle, question,
					RequestConfirmation.OPTION_NO);
			if (userAnswer == RequestConfirmation.OPTION_YES) {
				result = loadDocument();
				if (result == null) {
					// Agreeing to search and then finding nothing is treated as an error.
					throw new IOException("document not found");
				}
			}
		}
		// The result is stored even when it is null.
		setDocument(result);
		return result;
	}

	/**
	 * We need to override this to clear any data acquired from the executions
	 * environment, i.e. the document.
	 */
	@Override
	protected void releaseResources() {
		// import failed
		if (basicGetException() != null && document != null) {
			// On failure the document is released and cleared, so the result is not kept.
			document.release(null);
			document = null;
		}
		super.releaseResources();
	}

	protected void setDocument(IDocument document) {
		this.document = document;
	}

}
