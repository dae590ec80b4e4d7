/*
 * Wizard that, after the inherited start-up, adds one argument declaration page whose control is a
 * SignatureReportRendererControl. The user picks the detail level for an HTML signature report
 * there. The page title and description come from the package's message bundle.
 */
package de.obvara.stage.report.signature;

import com.rentatix.application.wizard.ArgumentDeclarationWizardPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SignatureReportRendererHTMLWizard extends CommonWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureReportRendererHTMLWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The anonymous subclass only supplies the argument control; the page id names the HTML
		// renderer.
		ArgumentDeclarationWizardPage args = new ArgumentDeclarationWizardPage(
				"SignatureReportRendererHTML") {

			@Override
			protected Viewer createArgsControl(Composite parent) {
				SignatureReportRendererControl control = new SignatureReportRendererControl(
						parent, SWT.NONE);
				return control;
			}
		};
		args.setTitle(Msg
				.getString("SignatureReportRendererHTMLWizard.TitleReportConfig")); //$NON-NLS-1$
		args.setDescription(Msg
				.getString("SignatureReportRendererHTMLWizard.DescriptionReportConfig")); //$NON-NLS-1$
		addPage(args);
	}
}
