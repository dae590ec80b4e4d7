/*
 * Wizard that adds one configuration page whose argument editor is the report-renderer control.
 * basicStart first runs the superclass start and then adds the page, with its title and
 * description taken from the message bundle.
 */
package de.obvara.stage.report.signature.oasis.ui;

import com.rentatix.application.wizard.ArgumentDeclarationWizardPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SignatureReportRendererOASISXMLWizard extends CommonWizard {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureReportRendererOASISXMLWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		ArgumentDeclarationWizardPage page = new ArgumentDeclarationWizardPage(
				"SignatureReportRendererOASISXML") {
			// Overriding this method makes the page use the renderer control as its argument
			// viewer.
			protected Viewer createArgsControl(Composite parent) {
				return new SignatureReportRendererOASISXMLControl(parent,
						SWT.NONE);
			}
		};
		page.setTitle(Msg.getString(
				"SignatureReportRendererOASISXMLWizard.TitleReportConfig",
				new Object[] {}));
		page.setDescription(Msg.getString(
				"SignatureReportRendererOASISXMLWizard.DescriptionReportConfig",
				new Object[] {}));
		addPage(page);
	}

}
