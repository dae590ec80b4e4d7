/*
 * Runs a request's document through a fixed chain of steps unless a script is declared, and
 * exposes each step's settings as getters and setters over the declaration block. basicInvoke
 * either hands off to the scripted superclass or walks STEPS, calling performStep for each step
 * whose block is in the request args and passing the returned document on to the next step.
 * Document declarations are applied after the superclass wraps the request and released after it
 * releases it. Component setters write "factory" and drop "processor", so the getters' fallback
 * cannot bring back an older choice.
 */
package de.obvara.service.cosima;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.document.model.IDocument;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.codeexit.CodeExitLauncher;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;

/**
 * Configuration accessors and mutators over the service's declaration block; each component
 * (archiver, converter, mailer, tagger) is named by a "factory" declaration with a "processor"
 * declaration as fallback. Without a script a request runs the declared steps in {@link #STEPS}
 * order on the request's document, each step getting the document the one before returned.
 */
public class CosimaService extends ScriptedService {
	/**
	 * Order matters: the converter's output is what the tagger, signer and later steps receive,
	 * and worker_after sees the result of every earlier step.
	 */
	static private final String[] STEPS = { "worker_before", "converter", "tagger", "signer", "validator", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"archiver", "mailer", "notifier", "worker_after" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	static private String DEFAULT_MailerMsgLocator = "${environment.profiledir}/templates/email.txt";
	static private String DEFAULT_ConverterOutputLocator = "${environment.tempdir}/${Title:#formatTitle}_${serial}.pdf";
	static private String DEFAULT_SignerSignerIdentifier = "SerialNumber:8139571262270123122;";
	static private String DEFAULT_SignerSignerPassword = "password";
	static private String DEFAULT_SignerProcessor = "com.rentatix.security.document.signing.DocumentSignerFactory";

	public CosimaService() {
		super();
	}

	/**
	 * init from any functor factory
	 */
	public CosimaService(IFactory functorFactory) {
		super(functorFactory);
	}

	/**
	 * The script, if one is declared (a caller's "script" argument is none), else the declared steps; the
	 * result is the last document.
	 */
	@Override
	protected Object basicInvoke(IServiceRequest request) throws ServiceException {
		// A non-empty script on the service or any declaration under ARG_SCRIPT sends the whole
		// request down the scripted path, so none of the steps below run.
		if (!StringTools.isEmpty(getScript()) || getDeclarationBlock().lookupDeclaration(ARG_SCRIPT) != null) {
			return super.basicInvoke(request);
		}
		// May be null; if no step returns an IDocument, this same object is what the request
		// returns.
		Object document = request.getArgs().get("document"); //$NON-NLS-1$
		for (String step : STEPS) {
			// A step without a block of its name in the request args is skipped.
			IArgs stepArgs = ArgTools.getArgs(request.getArgs(), step, null);
			if (stepArgs != null) {
				document = performStep(step, stepArgs, document);
			}
		}
		return document;
	}

	/**
	 * Run the step's "factory" (else "processor") or "functor" (the notifier's: its code exit) with
	 * its "args" and the document (the mailer's "attachments"); a document coming back replaces it.
	 */
	protected Object performStep(String step, IArgs stepArgs, Object document) throws ServiceException {
		IArgs callArgs = ArgTools.getArgs(stepArgs, "args", null); //$NON-NLS-1$
		// A step without "args" starts from an empty set; otherwise the puts below go to the copy
		// rather than to the step's own args.
		callArgs = callArgs == null ? Args.create() : callArgs.copy();
		// An explicit "document" in the step's args wins over the document passed along the chain.
		if (!callArgs.isDefined("document")) { //$NON-NLS-1$
			callArgs.put("document", document); //$NON-NLS-1$
		}
		// The mailer gets the current document's locator as its single attachment only when no
		// attachments were named and the chain holds an IDocument.
		if ("mailer".equals(step) && !callArgs.isDefined("attachments") && document instanceof IDocument) { //$NON-NLS-1$ //$NON-NLS-2$
			callArgs.put("attachments", new Object[] { ((IDocument<?>) document).getLocator() }); //$NON-NLS-1$
		}
		Object processor = ArgTools.getObject(stepArgs, "factory", null); //$NON-NLS-1$
		// An empty "factory" counts as absent, so "processor" is tried; e.g. factory "" with
		// processor "X" runs X. The null test comes first because String.valueOf(null) is "null",
		// which is not empty.
		if (processor == null || StringTools.isEmpty(String.valueOf(processor))) {
			processor = ArgTools.getObject(stepArgs, ARG_PROCESSOR, null);
		}
		Object result;
		try {
			if (processor != null && !StringTools.isEmpty(String.valueOf(processor))) {
				result = FunctorTools.perform(processor, callArgs);
			} else {
				// Only the notifier has a default functor, CodeExitLauncher; other steps with
				// neither factory nor processor need a declared functor to run at all.
				Object functor = ArgTools.getObject(stepArgs, ARG_FUNCTOR,
						"notifier".equals(step) ? CodeExitLauncher.class.getName() : null); //$NON-NLS-1$
				if (functor instanceof String && !StringTools.isEmpty((String) functor)) {
					// A class name is instantiated as an IFunctor through the class loader of the
					// runtime class, which may be a subclass of this one.
					functor = ObjectTools.createObject((String) functor, IFunctor.class, getClass().getClassLoader());
				}
				// A step with nothing it can perform leaves the document unchanged instead of
				// failing.
				if (!(functor instanceof IFunctor)) {
					return document;
				}
				result = ((IFunctor) functor).perform(new FunctorCall(this, callArgs));
			}
		} catch (FunctorException | ObjectCreationException e) {
			// The message is prefixed with the step name and taken from the cause when there is
			// one, e.g. "signer: <cause message>", and that cause is kept as the cause.
			throw new ServiceException(step + ": " + (e.getCause() == null ? e : e.getCause()).getMessage(), //$NON-NLS-1$
					e.getCause() == null ? e : e.getCause());
		}
		// A step returning anything but an IDocument, such as null or a status value, keeps the
		// previous document for the next step.
		return result instanceof IDocument ? result : document;
	}

	@Override
	protected IServiceRequest createWrappedRequest(IServiceRequest request) throws ServiceException {
		// Document declarations act on the request the superclass has already wrapped, and that
		// wrapped request is what is returned.
		request = super.createWrappedRequest(request);
		ServiceDocumentTools.applyDocumentDeclarationAcquire(request);
		return request;
	}

	/**
	 * Returns the "factory" declaration, else "processor", else "", so callers never get null;
	 * e.g. factory unset and processor "P" gives "P". The converter, mailer and tagger getters
	 * follow the same steps.
	 */
	public String getArchiver() {
		String value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"archiver.factory", Args.create());
		if (StringTools.isEmpty(value)) {
			value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
					"archiver.processor", Args.create());
		}
		if (StringTools.isEmpty(value)) {
			value = "";
		}
		return value;
	}

	public String getArchiverArchiveDir() {
		return DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"archiver.args.archiveDir", Args.create());
	}

	public String getArchiverWizard() {
		String value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"archiver.args.wizard", Args.create());
		// Only null maps to "none"; an empty declared value is returned as is, which the archive
		// page shows as interactive.
		if (value == null) {
			value = "none";
		}
		return value;
	}

	public String getConverter() {
		String value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"converter.factory", Args.create());
		if (StringTools.isEmpty(value)) {
			value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
					"converter.processor", Args.create());
		}
		if (StringTools.isEmpty(value)) {
			value = "";
		}
		return value;
	}
	
	public String getConverterOutput() {
		return DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"converter.args.outputLocator", Args.create());
	}
	
	public String getMailer() {
		String value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"mailer.factory", Args.create());
		if (StringTools.isEmpty(value)) {
			value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
					"mailer.processor", Args.create());
		}
		if (StringTools.isEmpty(value)) {
			value = "";
		}
		return value;
	}

	public String getMailerEmailMsgFile() {
		return DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"mailer.args.msgLocator", Args.create());
	}

	public boolean getMailerInteractive() {
		// setMailerInteractive stores the boolean as text, which is parsed back here with true as
		// the fallback.
		return Converter.asBoolean(
				DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
						"mailer.args.interactive", Args.create()), true);
	}

	public String getNotifierSource() {
		return DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"notifier.args.source", Args.create());
	}

	public String getNotifierType() {
		return DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"notifier.args.type", Args.create());
	}

	public String getTagger() {
		String value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"tagger.factory", Args.create());
		if (StringTools.isEmpty(value)) {
			value = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
					"tagger.processor", Args.create());
		}
		if (StringTools.isEmpty(value)) {
			value = "";
		}
		return value;
	}

	public String getTaggerSyntax() {
		return DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(),
				"tagger.args.syntax", Args.create());
	}

	public boolean getWorkerAfterView() {
		return DeclarationTools.getDeclarationDefaultValueAsBoolean(getDeclarationBlock(),
				"worker_after.args.view", Args.create());
	}

	public boolean getWorkerBeforeView() {
		return DeclarationTools.getDeclarationDefaultValueAsBoolean(getDeclarationBlock(),
				"worker_before.args.view", Args.create());
	}

	@Override
	protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		// Document declarations are released after the superclass release, the reverse of the
		// order in createWrappedRequest.
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}

	public void setArchiver(String factory) {
		declare("archiver.factory", factory);
		// Dropping "processor" keeps getArchiver and performStep from falling back to an older
		// value; e.g. setArchiver("") leaves neither entry, so getArchiver returns "".
		declareRemove("archiver.processor");
	}

	public void setArchiverArchiveDir(String archiveDir) {
		declare("archiver.args.archiveDir", archiveDir);
	}

	public void setArchiverWizard(String mode) {
		declare("archiver.args.wizard", mode);
	}

	public void setConverter(String factory) {
		declare("converter.factory", factory);
		declareRemove("converter.processor");
	}
	
	public void setConverterOutput(String locator) {
		declare("converter.args.outputLocator", locator);
	}

	public void setMailer(String factory) {
		declare("mailer.factory", factory);
		declareRemove("mailer.processor");
	}

	public void setMailerEmailMsgFile(String msgLocator) {
		declare("mailer.args.msgLocator", msgLocator);
	}

	public void setMailerInteractive(boolean value) {
		declare("mailer.args.interactive", String.valueOf(value));
	}

	public void setNotifierSource(String source) {
		// Both notifier setters pin the functor to CodeExitLauncher, the same class performStep
		// falls back to for this step.
		declare("notifier.functor", CodeExitLauncher.class.getName());
		declare("notifier.args.source", source);
	}

	public void setNotifierType(String type) {
		declare("notifier.functor", CodeExitLauncher.class.getName());
		declare("notifier.args.type", type);
	}

	public void setSignerCall(IArgs args) {
		// The signer block is declared whole from the given args instead of through single-entry
		// setters.
		declare("signer", args);
	}

	public void setTagger(String factory) {
		declare("tagger.factory", factory);
		declareRemove("tagger.processor");
	}

	public void setTaggerSyntax(String syntax) {
		declare("tagger.args.syntax", syntax);
	}

	public void setWorkerAfterView(boolean view) {
		declare("worker_after.args.view", view);
	}

	public void setWorkerBeforeView(boolean view) {
		declare("worker_before.args.view", view);
	}

}
