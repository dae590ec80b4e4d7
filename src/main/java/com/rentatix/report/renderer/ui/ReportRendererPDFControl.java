/*
 * Edits the pdfaCompliant argument of the renderer's instance spec through one checkbox.
 * basicUpdateView sets the box from the argument, and shows it checked when the spec, its args or
 * the argument is missing. basicUpdateModel writes the box back, first creating an empty spec if
 * there is none. Each click calls valueChanged.
 */
package com.rentatix.report.renderer.ui;

import com.rentatix.application.wizard.CommonInstanceSpecViewer;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edits the settings of the PDF report renderer in its instance spec (PDF/A output).
 */
@SuppressWarnings("rawtypes")
public class ReportRendererPDFControl extends CommonInstanceSpecViewer {

	/**
	 * The view's default, true, matches the initial value of ReportRendererPDF.pdfaCompliant.
	 */
	public static final String ARG_PDFACOMPLIANT = "pdfaCompliant"; //$NON-NLS-1$

	private Button cPdfaCompliant;

	public ReportRendererPDFControl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		InstanceSpec spec = basicGetValue();
		if (spec == null) {
			// The spec has no factory, only an empty args object, so the checkbox state has a
			// place to be stored.
			spec = InstanceSpec.createFromFactory(Object.class, null, Args.create());
			basicSetValue(spec);
		}
		// A spec without args, or a checkbox not yet created or already disposed, is left
		// unchanged.
		if (spec.getArgs() != null && cPdfaCompliant != null && !cPdfaCompliant.isDisposed()) {
			spec.getArgs().put(ARG_PDFACOMPLIANT, Boolean.valueOf(cPdfaCompliant.getSelection()));
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		InstanceSpec spec = basicGetValue();
		if (cPdfaCompliant != null && !cPdfaCompliant.isDisposed()) {
			// The box shows checked when there is no spec or no args.
			cPdfaCompliant.setSelection(spec == null || spec.getArgs() == null
					|| ArgTools.getBool(spec.getArgs(), ARG_PDFACOMPLIANT, true));
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		composite.setLayout(new GridLayout(1, false));
		cPdfaCompliant = new Button(composite, SWT.CHECK);
		cPdfaCompliant.setText(PACKAGE.Messages.getString("ReportRendererPDFControl.pdfaCompliant")); //$NON-NLS-1$
		// Each toggle reports a value change.
		cPdfaCompliant.addListener(SWT.Selection, e -> valueChanged());
		return composite;
	}
}
