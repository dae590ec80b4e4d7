/*
 * JFace dialog that asks for a one-line comment below a wrapping description. A comment set before
 * opening fills the text field, OK copies the field back into the stored comment, and Clear
 * empties both without closing. Cancel leaves the stored comment as it was before opening. Callers
 * read getComment after the dialog closes.
 */
package com.rentatix.batch.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommentDialog extends Dialog {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Label descriptionLabel;

	private Text commentText;

	/**
	 * Null only until setComment is first called; getComment turns null into an empty string.
	 */
	private String comment;

	/**
	 * Read only when the dialog area is built, so setDescription must be called before the dialog
	 * opens to have any effect.
	 */
	private String description = Msg
			.getString("CommentDialog.description"); //$NON-NLS-1$

	public CommentDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg
				.getString("CommentDialog.title")); //$NON-NLS-1$
		SWTTools.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				Msg.getString("CommentDialog.buttonOK"), true); //$NON-NLS-1$
		// id 6 is not handled by the dialog, so pressing it keeps it open
		Button clearButton = createButton(parent, 6,
				Msg.getString("CommentDialog.buttonClear"), //$NON-NLS-1$
				false);
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// button has been pressed, all content will be removed
				setComment(null);
				// Forces the text control to process pending paints, so the emptied field shows at
				// once.
				commentText.update();
			}
		});
		createButton(parent, IDialogConstants.CANCEL_ID,
				Msg.getString("CommentDialog.buttonCancel"), //$NON-NLS-1$
				false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		((GridLayout) c.getLayout()).numColumns = 2;
		descriptionLabel = new Label(c, SWT.WRAP);
		descriptionLabel.setText(getDescription());
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		descriptionLabel.setLayoutData(gridData);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		commentText = new Text(c, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		// getComment never returns null, which matters because SWT's Text.setText rejects null.
		commentText.setText(getComment());
		commentText.setLayoutData(gridData);
		commentText.setFocus();
		return c;
	}

	public String getComment() {
		if (comment != null) {
			return comment;
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	public String getDescription() {
		return description;
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed, which closes the dialog and disposes the
		// widgets.
		setComment(commentText.getText());
		super.okPressed();
	}

	public void setComment(String comment) {
		if (comment != null) {
			this.comment = comment;
		} else {
			this.comment = ""; //$NON-NLS-1$
		}
		// Before the dialog area exists only the field is stored, and createDialogArea later
		// copies it into the widget.
		if (commentText != null) {
			commentText.setText(this.comment);
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
