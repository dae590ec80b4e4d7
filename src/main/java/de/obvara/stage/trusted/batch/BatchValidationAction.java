/*
 * Validates signed documents one batch target at a time and, if asked, renders a validation report
 * and saves it beside each input. begin stores template paths on the run and takes the run's args.
 * Unless the toolkit is silent, it replaces those args with the options chosen in
 * BatchValidationDialog. visit then loads each file target and validates it with full forced
 * validation. It writes script-generated signature data to a temp file on the target, creates a
 * report if asked, and sets the target's state and reason from the result. The args field is
 * shared state, so begin must run before visit, because the report option getters and createReport
 * read it.
 */
package de.obvara.stage.trusted.batch;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.report.base.DocumentReportCreatorFactory;
import com.rentatix.report.common.HTMLReportRendererFactory;
import com.rentatix.report.common.PDFReportRendererFactory;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.batch.kernel.BatchAction;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileTarget;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchTargetState;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.tools.codeexit.CodeExitTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.widgets.Shell;

public class BatchValidationAction extends BatchAction {

	/**
	 * Key handed to the report creator, set only for PDF output when no renderer is preset; it
	 * differs from ARG_APPEND_REPORT, the user-facing option.
	 */
	private static final String ARG_APPEND = "append";

	/**
	 * If <code>true</code>, a validation report will be appended to the validated
	 * file
	 */
	public static final String ARG_APPEND_REPORT = "appendReport";

	/**
	 * If <code>true</code> a validation report is generated for the validated
	 * file.
	 * 
	 */
	public static final String ARG_CREATE_REPORT = "createReport";

	private static final String ARG_FORMAT = "format";

	/**
	 * The format for the validation report.
	 * 
	 * @see EnumReportFormat
	 */
	public static final String ARG_REPORT_FORMAT = "reportFormat";

	/**
	 * If <code>true</code> show a dialog to manipulate the parameters.
	 */
	public static final String ARG_SHOW_UI = "showUI";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Key under which visit stores the FileDataElement that holds the script-generated signature
	 * data.
	 */
	public static final String TARGET_ATTR_REPORT_DATA = "reportData";

	/**
	 * Options for the whole run, set in begin: either the run's own args or, after the dialog, its
	 * result, which holds only the three report keys.
	 */
	private IArgs args;

	public BatchValidationAction(IBatchActionFactory factory) {
		super(factory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.batch.kernel.BatchAction#begin(de.obvara.batch.kernel.BatchRun)
	 */
	public boolean begin(BatchRun run) throws BatchException {
		// Both template paths are resolved against the factory's base directory and stored on the
		// run as absolute paths.
		run.setAttribute(
				"runTemplate",
				FileTools.resolvePath(getFactory().getBaseDir(),
						"scripts/run_template_validation.jst")
						.getAbsolutePath());
		run.setAttribute(
				"targetTemplate",
				FileTools.resolvePath(getFactory().getBaseDir(),
						"scripts/target_template_validation.jst")
						.getAbsolutePath());
		// Assigned before the silent check, so silent runs use the run's args unchanged.
		args = run.getArgs();
		if (Toolkit.get().isSilent()) {
			return true;
		}
		// Single-element arrays let the anonymous Runnable hand back the dialog's return code and
		// result, because locals it captures must be final.
		final int result[] = new int[1];
		final IArgs[] argsArray = new IArgs[1];
		// interactively ask for the report options
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				IComponent component = (IComponent) ApplicationTools
						.getApplicationWindow().getComponent();
				// With no application component, the dialog is created with a null parent shell.
				Shell shell = null;
				if (component != null) {
					shell = SWTStageTools.getShell(component);
				}
				BatchValidationDialog dlg = new BatchValidationDialog(shell,
						args);
				result[0] = dlg.open();
				argsArray[0] = dlg.getResult();
			}
		});
		// Any return code other than OK, such as Cancel or closing the window, makes begin return
		// false and leaves args as the run's args.
		if (result[0] != TrayDialog.OK) {
			return false;
		}
		args = argsArray[0];
		return true;
	}

	/**
	 * Works on a copy of the run args, so the per-document keys do not leak into later targets. A
	 * renderer already present in the args wins. Otherwise PDF selects the PDF renderer and also
	 * passes the append flag, while HTML selects the HTML renderer and never passes append. visit
	 * treats a result identical to the input document as the appended case.
	 */
	protected IDocument createReport(IVSSignedDocument model, boolean append,
			EnumReportFormat reportFormat) throws FunctorException {
		IArgs args = this.args.copy();
		args.put("document", model.getSignedDocument().getDocument());
		args.put("model", model);
		if (!args.isDefined("renderer")) {
			if (reportFormat == EnumReportFormat.PDF) {
				args.put("renderer", PDFReportRendererFactory.ID);
				args.put(ARG_APPEND, append);
			} else if (reportFormat == EnumReportFormat.HTML) {
				args.put("renderer", HTMLReportRendererFactory.ID);
			}
		}
		return (IDocument) FunctorTools.perform(
				DocumentReportCreatorFactory.ID, args);
	}

	/**
	 * Runs reportSignatures.jst from the base directory of another registered instrument, with the
	 * validated model as its only argument. The result is cast to String, so a non-string result
	 * throws ClassCastException.
	 */
	protected String createReportData(IVSSignedDocument model)
			throws FunctorException {
		Args args = Args.create();
		args.put("model", model);
		File baseDir = InstrumentTools.lookupInstrument(
				InstrumentRegistry.get(),
				"de.obvara.stage.signlive.ReportPDFSignatureValidation")
				.getBaseDir();
		File file = new File(baseDir, "scripts/reportSignatures.jst");
		Object result = CodeExitTools.perform("Script", file.getAbsolutePath(), null, args);
		return (String) result;
	}

	/**
	 * Maps the validation outcome to a target state and a localized reason. null gives UNKNOWN
	 * (not signed). A valid document gives OK, or OK_WARNING when its state node reports a
	 * warning. An invalid document gives UNKNOWN if it is undefined or unknown, otherwise ERROR.
	 */
	protected void determineTargetState(IBatchTarget target,
			IVSSignedDocument validatedDocument) {
		// no signed document
		if (null == validatedDocument) {
			target.setState(BatchTargetState.UNKNOWN);
			target
					.setReason(Msg
							.getString("BatchValidationAction.ReasonNotSigned"));
			return;
		}
		// we are valid. check now for warnings
		if (validatedDocument.isValid()) {
			if (StateNodeTools.createNode(validatedDocument).isWarning()) {
				target.setState(BatchTargetState.OK_WARNING);
				target
						.setReason(Msg
								.getString("BatchValidationAction.ReasonValidWarning"));
			} else {
				target.setState(BatchTargetState.OK);
				target
						.setReason(Msg
								.getString("BatchValidationAction.ReasonValid"));
			}
		} else {
			// An invalid result that is only undefined or unknown is reported as UNKNOWN rather
			// than ERROR.
			if (validatedDocument.isUndefined() || validatedDocument.isUnknown()) {
				target.setState(BatchTargetState.UNKNOWN);
				target
						.setReason(Msg
								.getString("BatchValidationAction.ReasonUnknown"));
			} else {
				target.setState(BatchTargetState.ERROR);
				target
						.setReason(Msg
								.getString("BatchValidationAction.ReasonInvalid"));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.batch.kernel.BatchAction#getLabel()
	 */
	public String getLabel() {
		return Msg.getString("BatchValidationAction.Label");
	}

	protected EnumReportFormat getReportFormat() {
		return (EnumReportFormat) ArgTools.getEnumItem(args, EnumReportFormat.META,
				ARG_REPORT_FORMAT);
	}

	protected boolean isAppendReport() {
		return ArgTools.getBool(args, ARG_APPEND_REPORT, false);
	}

	protected boolean isCreateReport() {
		return ArgTools.getBool(args, ARG_CREATE_REPORT, false);
	}

	/**
	 * The document type comes from the locator's type, or a default; a null type becomes an
	 * IOException. IOExceptions pass through unchanged and any other exception is wrapped, so
	 * callers only have to handle IOException.
	 */
	protected IDocument load(ILocator locator) throws IOException {
		IDocumentType documentType = DocumentTools
				.getDocumentTypeForExtensionOrDefault(locator.getType());
		if (documentType == null) {
			throw new IOException("unknown document type for '"
					+ locator.getFullName() + "'");
		}
		try {
			return documentType.createFromLocator(locator, Args
					.create());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("error loading document", e);
		}
	}

	/**
	 * Delegates to the document saver functor. visit passes a null locator when the report was
	 * appended into the input document itself.
	 */
	protected void save(IDocument document, ILocator locator)
			throws FunctorException {
		Args args = Args.create();
		args.put("document", document);
		args.put("locator", locator);
		// default behaviour
		args.put("locatorRecentContext", null);
		FunctorTools.perform(
				"com.rentatix.application.document.processor.DocumentSaverFactory",
				args);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.batch.kernel.IBatchAction#visit(de.obvara.batch.kernel.BatchRun,
	 *      de.obvara.batch.kernel.IBatchTarget)
	 */
	@Override
	public boolean visit(BatchRun run, IBatchTarget target)
			throws BatchException {
		super.visit(run, target);
		ILocator inputLocator = target.getLocator();
		// Targets with no locator, and directories, are marked OK without any validation.
		if (inputLocator == null || inputLocator.isDirectory()) {
			// skip
			target.setState(BatchTargetState.OK);
		} else {
			// resolve input document
			IDocument document = null;
			try {
				document = load(inputLocator);
				if (document == null) {
					throw new BatchException(Msg.getString(
							"BatchValidationAction.ReasonCantOpen", inputLocator.getFullName())); //$NON-NLS-1$
				}
				// The validator is forced to FULL validation, on top of the loaded document.
				Args docValidatorArgs = Args.createNamed("forceValidation",
						EnumForceValidationLevel.FULL);
				docValidatorArgs.put("document", document);
				IVSSignedDocument validatedDocument = null;
				try {
					validatedDocument = (IVSSignedDocument) FunctorTools
							.perform(DocumentValidatorFactory.ID,
									docValidatorArgs);
				} catch (FunctorException e) {
					// Uses the cause when there is one, so the reason shows the underlying failure
					// rather than the functor wrapper.
					Throwable t = e.getCause() == null ? e : e.getCause();
					throw new BatchException(Msg.getString(
							"BatchValidationAction.ReasonException", t.getMessage()), t);
				}
				if (validatedDocument == null) {
					throw new BatchException(Msg.getString(
							"BatchValidationAction.ReasonCantValidate", inputLocator.getFullName())); //$NON-NLS-1$
				}
				// A FunctorException from the signature script is only logged as a warning and
				// validation goes on; an IOException from writing the temp file goes to the outer
				// handler and fails the target.
				try {
					Object result = createReportData(validatedDocument);
					File file = FileTools.createTempFile("signatureReport.hmtl");
					// The temp file is deleted when the JVM exits, so the data element is readable
					// only for the life of the process.
					file.deleteOnExit();
					FileDataElement fileElem = new FileDataElement(file);
					fileElem.setValue((String) result);
					target.setDataElement(TARGET_ATTR_REPORT_DATA, fileElem);
				} catch (FunctorException e) {
					run.getLog()
							.log(Level.WARN, this.getClass().getName(), "visit",
									e.getMessage(), e);
				}

				// Report creation, its format and the append flag all come from the run args
				// chosen in begin.
				if (isCreateReport()) {
					IDocument reportDocument = null;
					try {
						reportDocument = createReport(validatedDocument,
								isAppendReport(), getReportFormat());
						if (reportDocument == null) {
							throw new BatchException(Msg.getString(
									"BatchValidationAction.ReasonCantValidateReport", inputLocator.getFullName())); //$NON-NLS-1$
						}
						// A separate report document is saved next to the resolved target as typed
						// name + ".valreport." + default extension. For example, a typed name "a"
						// with extension "html" gives "a.valreport.html". The file is then
						// attached to the target as a new file target.
						if (document != reportDocument) {
							File parentFile = target.getPathResolved()
									.getParentFile();
							String extension = reportDocument.getType()
									.getDefaultExtension();
							String namePart = inputLocator.getTypedName()
									+ ".valreport";
							File file = new File(parentFile, namePart + "."
									+ extension);
							save(reportDocument, new FileLocator(file));
							target.attach(new BatchFileTarget(run, null, file));
						} else {
							// The same object means the report was appended into the input, so the
							// input document itself is saved with a null locator.
							save(document, null);
						}
					} finally {
						// The report document is released even when saving or attaching throws.
						if (reportDocument != null) {
							reportDocument.release(reportDocument);
						}
					}
				}
				// Reached only after validation and any report succeeded; on an exception this
				// method sets no state, and the BatchException carries the reason instead.
				determineTargetState(target, validatedDocument);
			} catch (FunctorException e) {
				throw new BatchException(Msg.getString(
						"BatchValidationAction.ReasonException", e.getMessage()), e); //$NON-NLS-1$
			} catch (IOException e) {
				throw new BatchException(Msg.getString(
						"BatchValidationAction.ReasonException", e.getMessage()), e); //$NON-NLS-1$
			} finally {
				// The loaded input document is released on every path, including failures.
				if (document != null) {
					document.release(document);
				}
			}
		}
		// Returns true whenever no exception is thrown, including for skipped targets.
		return true;
	}

}
