/*
 * Edits a URI action through a two-column SWT form holding a label and a text field. createPage
 * must run before initializeValues or commitValues, since both use the text field it builds.
 * initializeValues shows the action's URI, or an empty field when none is set. commitValues writes
 * the trimmed text back only when it is non-empty and parses as a java.net.URI. Otherwise it
 * returns false and leaves the action unchanged.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.application.pdf.action.kernel.CommonActionEditor;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionURI;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class URIEditor extends CommonActionEditor {

	private Composite composite;

	private Text uriText;

	public static final COSName TYPE = PDActionURI.CN_ActionType_URI;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public boolean commitValues(PDAction action) {
		PDActionURI actionURI = (PDActionURI) action;
		String value = uriText.getText().trim();
		if (value.length() == 0) {
			return false;
		}
		try {
			// This is only a syntax check and the parsed object is discarded, so relative
			// references such as "page.html" pass.
			new URI(value);
		} catch (URISyntaxException e) {
			return false;
		}
		// The trimmed string is stored, not the parsed URI.
		actionURI.setURI(value);
		return true;
	}

	@Override
	public Control createPage(Composite container) {
		composite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		composite.setLayout(layout);

		Label l1 = new Label(composite, SWT.NONE);
		l1.setText(Msg.getString("URIEditor.LabelURI"));
		uriText = new Text(composite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The hint gives the field a starting width of 250 pixels, while FILL_HORIZONTAL lets it
		// grow with the second column.
		data.widthHint = 250;
		uriText.setLayoutData(data);

		return composite;
	}

	@Override
	public COSName getActionType() {
		return TYPE;
	}

	@Override
	public String getDescription() {
		return Msg.getString("URIEditor.Description");
	}

	@Override
	public void initializeValues(PDAction action, PDDocument document) {
		String uri = ((PDActionURI) action).getURI();
		if (uri == null) {
			uri = "";
		}
		uriText.setText(uri);
	}
}
