/*
 * Displays PDF documents with document actions disabled while the viewer is started and an
 * assessment processor running between run and stop. basicStart disables actions on the COS
 * document, runs the inherited start, adds page, border and field renderers and shows the first
 * page. basicStop releases the assessment, runs the inherited stop, then re-enables actions with
 * the saved disablement. Every added page renderer reports to one shared handler that drops errors
 * and reports each distinct warning message once, through the toolkit's invokeLater.
 */
package de.obvara.stage.trusted.pdf.app;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.trusted.assessment.TrustedAssessmentTools;

import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.rendering.misc.BorderRenderer;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingExceptionHandler;
import de.obvara.pdf.rendering.page.PageRenderingError;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.pdf.rendering.page.PageRenderingWarning;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashSet;
import java.util.Set;

/**
 * The viewer for PDF documents.
 */
public final class TrustedPDFViewer extends AbstractPDFViewer {
	private static final ILogger Log = PACKAGE.Log;

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Root messages already shown to the user; later warnings with any of these messages are
	 * skipped.
	 */
	private Set acceptedMessages = new HashSet();

	/**
	 * Returned by disableActions in basicStart and handed back to enableActions in basicStop to
	 * restore the actions.
	 */
	private ActionTools.ActionDisablement actionDisablement;

	/**
	 * An error handler, that listens for rendering problems. Errors are
	 * ignored, while warnings are presented to the user only once.
	 */
	private IPageRenderingExceptionHandler exceptionHandler = new IPageRenderingExceptionHandler() {
		// Forwards to onError, which is empty, so rendering errors are neither rethrown nor
		// reported.
		@Override
		public void error(PageRenderingError e) throws PageRenderingException {
			TrustedPDFViewer.this.onError(e);
		}

		@Override
		public void warning(PageRenderingWarning warning)
				throws PageRenderingException {
			TrustedPDFViewer.this.onWarning(warning);
		}
	};

	/**
	 * Messages queued for reporting but not yet shown; they block duplicates between queueing and
	 * reporting.
	 */
	private Set newMessages = new HashSet();

	private IProcessor<?> trustedAssessment;

	public TrustedPDFViewer(IFactory factory, PDFDocument pdfDocument) {
		super(factory, pdfDocument);
	}

	@Override
	protected void basicActivate() {
		super.basicActivate();
		Reporter.get().reportStatus(
				de.obvara.stage.trusted.PACKAGE.Messages
						.getString("TrustedViewer.activated"),
				0);
	}

	@Override
	protected void basicAddPageRenderer(IPageRenderer pageRenderer) {
		super.basicAddPageRenderer(pageRenderer);
		// Each renderer added, including the three from basicStart, routes its problems to the
		// shared handler.
		pageRenderer.setExceptionHandler(exceptionHandler);
	}

	@Override
	protected void basicDeactivate() {
		Reporter.get().reportStatus(
				de.obvara.stage.trusted.PACKAGE.Messages
						.getString("TrustedViewer.deactivated"),
				0);
		super.basicDeactivate();
	}

	@Override
	protected void basicRemovePageRenderer(IPageRenderer pageRenderer) {
		// The handler is detached before removal, so a removed renderer no longer reaches this
		// viewer.
		pageRenderer.setExceptionHandler(null);
		super.basicRemovePageRenderer(pageRenderer);
	}

	@Override
	protected void basicRun() throws Exception {
		trustedAssessment = TrustedAssessmentTools
				.launchAssessment(getDocument());
		super.basicRun();
	}

	@Override
	protected void basicStart() throws Exception {
		PDDocument pdDocument = getPDDocument();
		// Actions are disabled before the inherited start; null is passed as the second argument.
		actionDisablement = ActionTools.disableActions(pdDocument.cosGetDoc(),
				null);
		super.basicStart();
		basicAddPageRenderer(new PageContentRenderer());
		basicAddPageRenderer(new BorderRenderer());
		basicAddPageRenderer(new FieldContentRenderer());
		// directly set the first page
		setPage(pdDocument.getPageTree().getFirstPage());
	}

	@Override
	protected void basicStop() throws Exception {
		// Teardown mirrors basicStart in reverse: the assessment is released, the inherited stop
		// runs, and only then are actions re-enabled.
		TrustedAssessmentTools.releaseAssessment(trustedAssessment);
		trustedAssessment = null;
		super.basicStop();
		ActionTools.enableActions(getPDDocument().cosGetDoc(),
				actionDisablement);
	}

	@Override
	public String getDescription() {
		return Msg.getString("TrustedPDFViewer.desc");//$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		return "icons/trustedviewer"; //$NON-NLS-1$
	}

	@Override
	public String getLabelPrefix() {
		return Msg.getString("TrustedPDFViewer.label"); //$NON-NLS-1$
	}

	protected void onError(PageRenderingError e) {
	}

	protected void onWarning(PageRenderingWarning warning) {
		// The message of the root cause is the dedup key. For example, the same root message
		// raised on three pages is queued once; the other two return at the first or second check.
		String msg = ExceptionTools.getRoot(warning).getMessage();
		if (newMessages.contains(msg)) {
			return;
		}
		if (acceptedMessages.contains(msg)) {
			return;
		}
		newMessages.add(msg);
		// Reporting is deferred through the toolkit, and msg is captured by the Runnable.
		Toolkit.get().invokeLater(new Runnable() {
			@Override
			public void run() {
				reportWarning(msg);
			}
		});
	}

	protected void reportWarning(String msg) {
		Reporter.get().reportMessage(
				Msg.getString("TrustedPDFViewer.reportUnknownElements.title"), //$NON-NLS-1$
				Msg.getString(
						"TrustedPDFViewer.reportUnknownElements.message", //$NON-NLS-1$
						msg), 0);
		// Moves the message from pending to accepted, so later identical warnings return at the
		// accepted check.
		newMessages.remove(msg);
		acceptedMessages.add(msg);
	}

}
