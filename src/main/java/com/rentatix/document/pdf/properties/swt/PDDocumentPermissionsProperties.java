/*
 * Shows a PDF document's permissions as a read-only property list. collectData passes the
 * underlying PDDocument to the non-SWT PDDocumentPermissionsProperties, and the inherited control
 * displays the resulting group using viewer style 1.
 */
package com.rentatix.document.pdf.properties.swt;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

public class PDDocumentPermissionsProperties extends PropertyPresentationProperties {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDDocumentPermissionsProperties() {
		setViewerStyle(1);
	}

	@Override
	protected PropertyPresentationGroup collectData() {
		return com.rentatix.document.pdf.properties.PDDocumentPermissionsProperties.getProperties(getPDDoc());
	}

	@Override
	protected boolean isTableLayout() {
		return false;
	}

	@Override
	protected PDDocument getPDDoc() {
		return (PDDocument) ((IDocument) getObject()).getImpl();
	}

}
