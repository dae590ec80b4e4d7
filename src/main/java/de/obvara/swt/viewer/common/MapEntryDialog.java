/*
 * A modal dialog with a key field and a value field. Call setKey and setValue before open, because
 * createDialogArea copies them into the fields. Only OK copies the typed text back, where getKey
 * and getValue return it.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import de.obvara.tools.message.IMessageBundle;

/**
 * A dialog editing a key and its value (an entry of a string map).
 */
public class MapEntryDialog extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String key = ""; //$NON-NLS-1$

	private Text keyText;

	private String value = ""; //$NON-NLS-1$

	private Text valueText;

	public MapEntryDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("MapEntryDialog.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText(Msg.getString("MapEntryDialog.key")); //$NON-NLS-1$
		keyText = new Text(area, SWT.BORDER | SWT.SINGLE);
		GridData keyData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		keyData.widthHint = 300;
		keyText.setLayoutData(keyData);
		// The preset key is shown, or "" if none was set.
		keyText.setText(key);
		new Label(area, SWT.NONE).setText(Msg.getString("MapEntryDialog.value")); //$NON-NLS-1$
		valueText = new Text(area, SWT.BORDER | SWT.SINGLE);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		valueText.setText(value);
		return area;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed(), which closes the dialog and disposes the fields. Cancel
		// skips this, so the preset key and value stay.
		key = keyText.getText();
		value = valueText.getText();
		super.okPressed();
	}

	public void setKey(String key) {
		// Null is kept as "", so getKey never returns null.
		this.key = key == null ? "" : key; //$NON-NLS-1$
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value; //$NON-NLS-1$
	}
}
