/*
 * Wizard that lets a user set the text signature report's options on a single configuration page,
 * with its title and description taken from the message bundle.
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

public class SignatureReportRendererTextWizard extends CommonWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureReportRendererTextWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// An anonymous page subclass supplies SignatureReportRendererControl as the argument
		// editor, so the page shows exactly the options that control offers; the page is added
		// only after the base start has run.
		final ArgumentDeclarationWizardPage configPage = new ArgumentDeclarationWizardPage(
				"SignatureReportRendererText") {
			@Override
			protected Viewer createArgsControl(Composite parent) {
				return new SignatureReportRendererControl(parent, SWT.NONE);
			}
		};
		configPage.setTitle(Msg.getString(
				"SignatureReportRendererTextWizard.TitleReportConfig"));
		configPage.setDescription(Msg.getString(
				"SignatureReportRendererTextWizard.DescriptionReportConfig"));
		addPage(configPage);
	}
}
