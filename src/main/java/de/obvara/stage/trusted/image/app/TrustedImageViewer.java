/*
 * Shows image documents through AbstractImageViewer and keeps an assessment processor running for
 * the document between run and stop. basicRun launches the assessment before the inherited run.
 * basicStop releases it and clears the field before the inherited stop, so a later run launches a
 * new one. Activation and deactivation post status messages from the trusted-stage bundle, after
 * the inherited activation and before the inherited deactivation.
 */
package de.obvara.stage.trusted.image.app;

import com.rentatix.document.image.ImageDocument;
import com.rentatix.processor.document.image.common.AbstractImageViewer;
import com.rentatix.trusted.assessment.TrustedAssessmentTools;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

/**
 * The viewer for image documents.
 */
public final class TrustedImageViewer extends
		AbstractImageViewer<ImageDocument, IImageContainer> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null before the first basicRun and again after each basicStop.
	 */
	private IProcessor<?> trustedAssessment;

	public TrustedImageViewer(IFactory factory, ImageDocument document) {
		super(factory, document);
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
	protected void basicDeactivate() {
		Reporter.get().reportStatus(
				de.obvara.stage.trusted.PACKAGE.Messages
						.getString("TrustedViewer.deactivated"),
				0);
		super.basicDeactivate();
	}

	@Override
	protected void basicRun() throws Exception {
		// If launching throws, the inherited run is never reached.
		trustedAssessment = TrustedAssessmentTools
				.launchAssessment(getDocument());
		super.basicRun();
	}

	@Override
	protected void basicStop() throws Exception {
		TrustedAssessmentTools.releaseAssessment(trustedAssessment);
		trustedAssessment = null;
		super.basicStop();
	}

	@Override
	public String getDescription() {
		return Msg.getString("TrustedImageViewer.Description");//$NON-NLS-1$
	}

	@Override
	public String getIconName() {
		return "icons/trustedviewer";//$NON-NLS-1$
	}

	@Override
	public String getLabelPrefix() {
		return Msg.getString("TrustedImageViewer.Label");
	}

}
