/*
 * Builds a one-page wizard whose single page uses a ReportRendererPDFControl as its argument
 * editor, with the title and description looked up by key from the message bundle.
 */
package com.rentatix.report.renderer.ui;

import com.rentatix.application.wizard.ArgumentDeclarationWizardPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.IArgs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard of the PDF report renderer: asks for the renderer settings (PDF/A output).
 */
public class ReportRendererPDFWizard extends CommonWizard {

	public ReportRendererPDFWizard(IWizardFactory<?> factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The anonymous subclass overrides only createArgsControl, so the generic argument page
		// shows this renderer's own control.
		ArgumentDeclarationWizardPage page = new ArgumentDeclarationWizardPage("ReportRendererPDF") { //$NON-NLS-1$
			@SuppressWarnings("rawtypes")
			@Override
			protected Viewer createArgsControl(Composite parent) {
				return new ReportRendererPDFControl(parent, SWT.NONE);
			}
		};
		page.setTitle(PACKAGE.Messages.getString("ReportRendererPDFWizard.title")); //$NON-NLS-1$
		page.setDescription(PACKAGE.Messages.getString("ReportRendererPDFWizard.description")); //$NON-NLS-1$
		// This is the only page this class adds.
		addPage(page);
	}
}
