/*
 * Contributes two workbench actions for a SignatureInfo context, both of which produce a report on
 * its signed document. Each action takes the SignatureInfo from the functor call and passes its
 * own id to the checked, enabled and perform hooks, which branch on "report" or "reportext".
 * "report" builds a PDF report directly through the document report creator. "reportext" runs the
 * report creator wizard with model selection skipped. Both open the result in a viewer and then
 * release it, and only "reportext" appears on the toolbar.
 */
package de.obvara.stage.report.signature;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import de.obvara.viewer.common.ViewerTools;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.report.base.DocumentReportCreatorFactory;
import com.rentatix.report.base.ui.DocumentReportCreatorWizardFactory;
import com.rentatix.report.common.PDFReportRendererFactory;
import com.rentatix.security.app.validation.info.SignatureInfo;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.VSSignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

/**
 * Contribution of workbench actions to work with {@link SignatureInfo}
 */
public class WDSignatureInfoContext extends CommonWidgetDefinitionsFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Action ids; registration and the hook methods compare against these strings, so both must
	 * use the same values.
	 */
	protected static final String CMD_REPORT = "report";

	protected static final String CMD_REPORTEXT = "reportext";

	/**
	 * Binds one action id to the outer factory's hooks; every hook casts the widget context to
	 * SignatureInfo.
	 */
	private class SignatureInfoAction extends Action {

		public SignatureInfoAction(String id) {
			super(id, WDSignatureInfoContext.this);
		}

		@Override
		public boolean isChecked(IFunctorCall functorCall) {
			SignatureInfo ctx = (SignatureInfo) WidgetContributionTools
					.getContext(functorCall);
			return actionIsChecked(getId(), ctx);
		}

		@Override
		public boolean isEnabled(IFunctorCall functorCall) {
			SignatureInfo ctx = (SignatureInfo) WidgetContributionTools
					.getContext(functorCall);
			return actionIsEnabled(getId(), ctx);
		}

		@Override
		public Object perform(IFunctorCall functorCall) {
			SignatureInfo ctx = (SignatureInfo) WidgetContributionTools
					.getContext(functorCall);
			return actionPerform(getId(), ctx);
		}

	}

	public WDSignatureInfoContext() {
		super();
	}

	protected boolean actionIsChecked(String actionId, SignatureInfo ctx) {
		return false;
	}

	/**
	 * Both report actions need a signed document that has no unsaved changes; a null id is
	 * disabled and any other id is enabled. ctx must not be null, because it is read before the id
	 * is checked.
	 */
	protected boolean actionIsEnabled(String actionId, SignatureInfo ctx) {
		ISignedDocument signedDocument = ctx.getSignedDocument();
		if (actionId == null) {
			return false;
		} else if (actionId.equals(CMD_REPORT)) {
			return (signedDocument != null && !signedDocument.isChanged());
		} else if (actionId.equals(CMD_REPORTEXT)) {
			return (signedDocument != null && !signedDocument.isChanged());
		} else {
			return true;
		}
	}

	/**
	 * Failures from either report path are caught and shown through the Reporter with their
	 * localized message. The result is null in every case except a null id, which returns false.
	 */
	protected Object actionPerform(String actionId, SignatureInfo ctx) {
		ISignedDocument signedDocument = ctx.getSignedDocument();
		try {
			if (actionId == null) {
				// IGNORE
				return false;
			} else if (actionId.equals(CMD_REPORT)) {
				createReport(signedDocument);
			} else if (actionId.equals(CMD_REPORTEXT)) {
				createReportExt(signedDocument);
			}
		} catch (Exception e) {
			Reporter
					.get()
					.reportError(
							Msg.getString("WDSignatureInfoContext.Error.Title"),
							e.getLocalizedMessage(), e, 0);
		}
		return null;
	}

	protected void createReport(ISignedDocument signedDocument)
			throws FunctorException {
		// The signed document is wrapped in a VSSignedDocument model and passed along with the raw
		// document and the PDF renderer id, so this path always produces a PDF report.
		VSSignedDocument model = VSSignedDocument.create(signedDocument);
		IArgs args = Args.create();
		args.put("document", signedDocument.getDocument());
		args.put("model", model);
		args.put("renderer", PDFReportRendererFactory.ID);
		IDocument reportDocument = null;
		try {
			reportDocument = (IDocument) FunctorTools.perform(
					DocumentReportCreatorFactory.ID, args);
			// The finally block releases the report document after it has been handed to the
			// viewer, even when opening fails; if creation itself failed, nothing is released.
			ViewerTools.open(reportDocument);
		} finally {
			if (reportDocument != null) {
				reportDocument.release(reportDocument);
			}
		}
	}

	protected void createReportExt(ISignedDocument signedDocument)
			throws FunctorException {
		VSSignedDocument model = VSSignedDocument.create(signedDocument);
		IArgs args = Args.create();
		args.put("document", signedDocument.getDocument());
		args.put("model", model);
		// Unlike createReport, no renderer id is put into the arguments here, and model selection
		// is flagged to be skipped.
		args.put("skipModelSelection", true);
		IDocument reportDocument = null;
		try {
			reportDocument = (IDocument) WizardTools.processWizardFactoryId(
					DocumentReportCreatorWizardFactory.ID, args);
			ViewerTools.open(reportDocument);
		} catch (FunctorCancelledException e) {
			return;
		} finally {
			if (reportDocument != null) {
				reportDocument.release(reportDocument);
			}
		}
	}

	@Override
	public void declareActions(IActionRegistry registry) {
		Action action;
		// Only the "reportext" action gets an icon, and it is also the only trigger placed on the
		// toolbar.
		action = new SignatureInfoAction(CMD_REPORT);
		action.setLabel(Msg
				.getMessage("WDSignatureInfoContext.ReportTip"));
		registry.registerAction(action);
		action = new SignatureInfoAction(CMD_REPORTEXT);
		action.setIconName("icons/showreport");
		action.setLabel(Msg.getMessage(
				"WDSignatureInfoContext.ReportExtTip"));
		registry.registerAction(action);
	}

	@Override
	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder builder) {
		builder.startGroup("view", null);
		builder.createTrigger(CMD_REPORTEXT);
		builder.endGroup();
	}

	@Override
	public boolean supports(Object obj, Object subTarget) {
		// Contributions apply to any SignatureInfo object, whatever the sub-target.
		return obj instanceof SignatureInfo;
	}

}
