/*
 * Shows a placeholder view for an unknown document type, made of a single fixed message. The
 * factory constructs the viewer with the document. createComponent takes the parent's SWT
 * composite, builds a one-column outer composite, fills it through createContent, and registers
 * it, wrapped in an SWTComponent, with setComponent. createContent keeps the inner composite in
 * the content field.
 */
package com.rentatix.processor.document.unknown.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.document.unknown.PACKAGE;
import com.rentatix.document.unknown.UnknownDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UnknownDocumentViewer extends DocumentViewPartProcessor<UnknownDocument, Object>
		implements IApplicationSubject<DocumentViewPartProcessor<UnknownDocument, Object>> {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * The icon path has no file extension and is what getIconName returns.
	 */
	public static final String ICON_NAME = "icons/document";

	private Composite content;

	/**
	 * A {@link DocumentViewPartProcessor} for the Unknown Document
	 *
	 * @param factory
	 *            The factory that created this
	 * @param document
	 *            The Unknown Document
	 */
	public UnknownDocumentViewer(IFactory factory, UnknownDocument document) {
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
		// The outer layout passes false to configureLayout and the inner one passes true, so their
		// grids are set up differently.
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// The message is added before the outer composite is wrapped and registered as the view's
		// component.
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
		// Unlike the unavailable-document view, no document attribute is read; the text always
		// comes from the bundle key.
		lblContent.setText(Msg.getString("UnknownDocumentViewer.text"));
		// BEGINNING alignment without grabbing space keeps the message at the top left of the
		// filling content composite.
		lblContent.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));
	}

	@Override
	public String getIconName() {
		return ICON_NAME;
	}
}
