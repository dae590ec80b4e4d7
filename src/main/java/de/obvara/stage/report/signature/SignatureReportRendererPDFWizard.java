/*
 * Extends the generic PDF renderer wizard. After the inherited pages are set up, it adds a page
 * with a SignatureReportRendererControl for choosing the detail level, titled and described from
 * the package messages.
 */
package de.obvara.stage.report.signature;

import com.rentatix.application.wizard.ArgumentDeclarationWizardPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.report.renderer.ui.ReportRendererPDFWizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SignatureReportRendererPDFWizard extends ReportRendererPDFWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureReportRendererPDFWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The page id names the PDF renderer; the anonymous subclass only supplies the argument
		// control.
		ArgumentDeclarationWizardPage args = new ArgumentDeclarationWizardPage(
				"SignatureReportRendererPDF") {

			@Override
			protected Viewer createArgsControl(Composite parent) {
				SignatureReportRendererControl control = new SignatureReportRendererControl(
						parent, SWT.NONE);
				return control;
			}

		};
		args.setTitle(Msg
				.getString("SignatureReportRendererPDFWizard.TitleReportConfig")); //$NON-NLS-1$
		args.setDescription(Msg
				.getString("SignatureReportRendererPDFWizard.DescriptionReportConfig")); //$NON-NLS-1$
		addPage(args);
	}
}
