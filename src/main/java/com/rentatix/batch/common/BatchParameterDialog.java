/*
 * Input dialog for a batch parameter's name and default value. Callers preset name and value with
 * the setters before opening, and createDialogArea copies them into two text fields. okPressed
 * reads the fields back, so after the dialog closes with OK the getters return the entered values.
 */
package com.rentatix.batch.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for specifying a batch parameter name and its default value.
 * 
 */
public class BatchParameterDialog extends Dialog {
    private static final IMessageBundle Msg = PACKAGE.Messages;

    private Text textName;

    private Text textValue;

    /**
     * Preset or entered name. After OK it holds the name field text; after Cancel it keeps its
     * previous value.
     */
    private String name;

    private String value;

    /**
     * Construct a dialog using the {@link Shell} of a provider.
     * 
     * @param shell
     *            The provider of the parent {@link Shell}
     */
    public BatchParameterDialog(IShellProvider shell) {
		// This shell style leaves out SWT.APPLICATION_MODAL, unlike the Shell constructor below,
		// so the dialog opened from this variant is not application modal.
		super(shell);
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
	}

    /**
     * Construct a dialog on some existing {@link Shell}
     * 
     * @param parent
     */
    public BatchParameterDialog(Shell parent) {
        super(parent);
		setShellStyle(
				SWT.CLOSE | SWT.APPLICATION_MODAL
						| SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell
                .setText(Msg
                        .getString(
                                "BatchParameterDialog.Title", new Object[] {})); //$NON-NLS-1$
		SWTTools.configureShell(newShell);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so pressing Enter in a text field confirms the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Creates the name and default value input fields in a two column layout.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The cast relies on the superclass area using a GridLayout; setting it to two columns
        // puts each label beside its field.
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.numColumns = 2;

        Label labelName = new Label(composite, SWT.NONE);
        labelName
                .setText(Msg
                        .getString(
                                "BatchParameterDialog.LabelName", new Object[] {})); //$NON-NLS-1$
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        labelName.setLayoutData(gridData);
        textName = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        // Reads the preset values, so setName and setValue take effect only if called before the
        // dialog area is created.
        String string = this.getName();
        if (string == null) {
            string = "";
        }
        textName.setText(string);
        textName.setFocus();
        gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Both fields are at least 300 pixels wide and take any extra horizontal space.
        gridData.minimumWidth = 300;
        textName.setLayoutData(gridData);

        Label labelValue = new Label(composite, SWT.NONE);
        labelValue.setText(Msg
                .getString(
                        "BatchParameterDialog.LabelDefault", new Object[] {})); //$NON-NLS-1$
        gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        labelValue.setLayoutData(gridData);
        textValue = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        string = this.getValue();
        if (string == null) {
            string = "";
        }
        textValue.setText(string);
        gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.minimumWidth = 300;
        textValue.setLayoutData(gridData);

        return composite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The widget texts are read before super.okPressed closes the dialog and disposes them. A
     * default value that is blank or only whitespace becomes null: two spaces give null, while " x
     * " is kept as typed. The name is kept as typed, even if empty.
     */
    @Override
    protected void okPressed() {
        name = textName.getText();
        value = textValue.getText();
        if (value.trim().length() == 0) {
            value = null;
        }
        super.okPressed();
    }
}
