/*
 * Shows a placeholder view for an unavailable document: a fixed message and, if the document has
 * one, its "reason" text below it. The factory constructs the viewer with the document.
 * createComponent takes the parent's SWT composite, builds a one-column outer composite, fills it
 * through createContent, and then registers it, wrapped in an SWTComponent, with setComponent.
 * createContent keeps the inner composite in the content field.
 */
package com.rentatix.processor.document.unavailable.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.document.unavailable.PACKAGE;
import com.rentatix.document.unavailable.UnavailableDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UnavailableDocumentViewer extends
		DocumentViewPartProcessor<UnavailableDocument, Object> implements
		IApplicationSubject<DocumentViewPartProcessor<UnavailableDocument, Object>> {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * The icon path has no file extension and is what getIconName returns.
	 */
	public static final String ICON_NAME = "icons/document_delete";

	private Composite content;

	/**
	 * A {@link DocumentViewPartProcessor} for the Unavailable Document
	 *
	 * @param factory
	 *            The factory that created this
	 * @param document
	 *            The Unavailable Document
	 */
	public UnavailableDocumentViewer(IFactory factory, UnavailableDocument document) {
		super(factory, document);
	}

	@Override
	public void createComponent(IComponent parent) {
		// The cast requires the parent's implementation object to be an SWT Composite; any other
		// type throws a ClassCastException.
		Composite parentComposite = (Composite) parent.getImpl();

		Composite composite = new Composite(parentComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(1, false);
		// The outer layout passes false to configureLayout while the inner content layout passes
		// true, so the two grids are set up differently.
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// The children are built inside the outer composite before it is wrapped and registered as
		// the view's component.
		createContent(composite);

		setComponent(new SWTComponent(composite));
	}

	public void createContent(Composite composite) {
		content = new Composite(composite, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		content.setLayoutData(gd);

		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		content.setLayout(layout);

		Label lblContent = new Label(content, SWT.NONE);
		lblContent.setText(Msg.getString("UnavailableDocumentViewer.text"));
		// BEGINNING alignment without grabbing space keeps the message at the top left while the
		// content composite fills the area.
		lblContent.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));
		// why the document is unavailable, where the opener gave it (attribute "reason")
		Object reason = getDocument().getAttribute("reason"); //$NON-NLS-1$
		// Without the attribute only the fixed message is shown; any non-null value is shown
		// through its toString().
		if (reason != null) {
			new Label(content, SWT.WRAP).setText(reason.toString());
		}
	}

	@Override
	public String getIconName() {
		return ICON_NAME;
	}
}
