/*
 * Shows a PDF document's security settings. createControl first checks whether the document is
 * encrypted. If it is, the inherited presentation control shows the group that the non-SWT
 * PDDocumentSecurityProperties collects. If not, the page shows only a message label, and
 * collectData is not called from here.
 */
package com.rentatix.document.pdf.properties.swt;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PDDocumentSecurityProperties extends PropertyPresentationProperties {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDDocumentSecurityProperties() {
		// Style 1 is only the starting value: configure keeps it when the configuration has no
		// style attribute and replaces it when one is given.
		setViewerStyle(1);
	}

	@Override
	protected PropertyPresentationGroup collectData() {
		return com.rentatix.document.pdf.properties.PDDocumentSecurityProperties.getProperties(getPDDoc());
	}
	
	@Override
	public void createControl(Composite parent) {
		// Wenn das Dokument verschlüsselt ist, werden die Daten angezeigt.
		// Ist es nicht verschlüsselt, wird eine entsprechende Nachricht angezeigt.
		if(getPDDoc().isEncrypted()) {
			super.createControl(parent);
		} else {
			// Without encryption the page holds a single label in a one-column grid.
			Composite composite = new Composite(parent, SWT.NONE);
			setControl(composite);
			GridLayout layout = new GridLayout(1, false);
			SWTTools.configureLayout(layout, false);
			composite.setLayout(layout);
			Label label = new Label(composite, SWT.NONE);
			label.setText(Msg.getString("PDDocumentSecurityProperties.NoEncryption"));
			setControl(composite);
		}
	}

	@Override
	protected boolean isTableLayout() {
		return false;
	}

	@Override
	protected PDDocument getPDDoc() {
		return  (PDDocument) ((IDocument) getObject()).getImpl();
	}

}
