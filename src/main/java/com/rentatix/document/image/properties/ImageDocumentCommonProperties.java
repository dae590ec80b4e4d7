/*
 * Shows a properties page for an image document with a two-column grid holding a caption and the
 * pixel size of the document's first image. createControl builds the widgets once, reaching the
 * image through getDoc, which casts the page's bound object, and getImageContainer, which casts
 * that document's implementation.
 */
package com.rentatix.document.image.properties;

import com.rentatix.claptz.common.properties.swt.MultiEditPropertiesPage;
import com.rentatix.document.image.ImageDocument;

import de.obvara.cwt.image.IImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ImageDocumentCommonProperties extends MultiEditPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	public ImageDocumentCommonProperties() {
		super(PACKAGE.Messages
				.getString("ImageDocumentCommonProperties.Title")); //$NON-NLS-1$
	}

	public ImageDocumentCommonProperties(String name) {
		super(name);
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NULL);
		setControl(composite);
		// Two columns of unequal width, so each row pairs a caption cell with its value cell.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(PACKAGE.Messages
				.getString("ImageDocumentCommonProperties.LabelSize")); //$NON-NLS-1$

		Label labelSize = new Label(composite, SWT.NONE);
		// Only the value column takes extra horizontal space, so the caption keeps its natural
		// width.
		labelSize.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		// Only index 0 is read, so a container with several images shows the first one's size, for
		// example "640 * 480".
		IImage image = getImageContainer().getImageAt(0);
		labelSize.setText(""+image.getWidth()+" * "+image.getHeight()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected ImageDocument getDoc() {
		// Unchecked cast: the bound object must be an ImageDocument whose implementation is an
		// IImageContainer, or createControl fails with a ClassCastException.
		return (ImageDocument) getObject();
	}

	protected IImageContainer getImageContainer() {
		return (IImageContainer) getDoc().getImpl();
	}

	public boolean isDefault() {
		return true;
	}
}
