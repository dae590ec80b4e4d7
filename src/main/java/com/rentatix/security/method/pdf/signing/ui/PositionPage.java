/*
 * Lets the user pick an existing signature field or a new one through a field-reference viewer
 * built for the document's page range. Each time the page becomes visible, the viewer is loaded
 * from the wizard's current field reference. On commit, the choice is stored in the shared args
 * with its size, and the wizard's decorator support is recomputed so that later navigation matches
 * the chosen field.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.application.pdf.ui.SigFieldReferenceViewer;
import com.rentatix.document.pdf.PageProcessorTools;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.range.IRangeContext;

import java.awt.geom.Point2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Select an existing signature widget or invoke the wizard for defining a new
 * position on a page for the signature widget.
 */
public class PositionPage extends AbstractSecurityWizardPage {

	public static final String ID = PositionPage.class.getName();

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	private SigFieldReferenceViewer cSigFieldRefViewer;

	public PositionPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("PositionPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("PositionPage.Description")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	protected Composite createControlBodyScrolled(Composite parent) {
		Composite scrolledComposite = (Composite) super
				.createControlBodyScrolled(parent);

		// The page range comes from the document in args, so the viewer offers that document's
		// pages.
		IRangeContext context = PageProcessorTools
				.createRangeContext(getDocument());
		cSigFieldRefViewer = new SigFieldReferenceViewer(scrolledComposite,
				SWT.NONE, getPDDocument(), context);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		cSigFieldRefViewer.getControl().setLayoutData(gridData);
		return scrolledComposite;
	}

	protected IDocument getDocument() {
		return (IDocument) getArgs().get("document", null); //$NON-NLS-1$
	}

	protected IFieldReference getFieldReference() {
		return getWizard().getFieldReference();
	}

	protected PDDocument getPDDocument() {
		if (getDocument() == null) {
			return null;
		}
		return (PDDocument) getDocument().getImpl();
	}

	/**
	 * Label shown for skipping this page.
	 */
	public String getSkipPageLabel() {
		return Msg.getString("PositionPage.SkipPageCreateVisible"); //$NON-NLS-1$
	}

	public PDFDocumentSignerWizard getWizard() {
		return (PDFDocumentSignerWizard) super.getWizard();
	}

	protected boolean pageCommit() {
		// The viewer's value must not be null, because setFieldReference reads its size.
		IFieldReference fieldReference = cSigFieldRefViewer.getValue();
		setFieldReference(fieldReference);
		// Recomputing here makes the wizard skip or require decorator selection according to
		// whether this field is visible.
		getWizard().updateDecoratorSupport(fieldReference);
		return super.pageCommit();
	}

	protected void pageVisible() {
		super.pageVisible();
		IFieldReference fieldReference = getFieldReference();
		// Loaded on every visit, so the wizard's current field reference replaces whatever the
		// viewer showed before.
		cSigFieldRefViewer.setValue(fieldReference);
	}

	protected void setFieldReference(IFieldReference fieldReference) {
		getArgs().put("field", fieldReference); //$NON-NLS-1$ 
		// Width and height are stored only when the field's size is known; otherwise earlier
		// values stay in args.
		Point2D sizePoint = fieldReference.getSize();
		if (sizePoint != null) {
			getArgs().put("fieldWidth", sizePoint.getX()); //$NON-NLS-1$
			getArgs().put("fieldHeight", sizePoint.getY()); //$NON-NLS-1$
		}
	}

}
