/*
 * Resizable dialog that edits one PDAction through an IActionEditor page. The page fills a content
 * area inset 5 pixels on each side. initializeValues loads the action and document into the
 * editor. commitValues lets the editor write and restores the action's saved COS state if the
 * editor reports failure.
 */
package com.rentatix.application.pdf.action.kernel;

import com.rentatix.claptz.tools.ui.swt.ResetDialog;

import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SingleActionDialog extends ResetDialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private String title;
	private PDAction action;
	private PDDocument doc;
	private IActionEditor editor;

	public SingleActionDialog(final Shell shell, final PDAction action,
			final PDDocument doc, final IActionEditor editor) {
		this(shell, Msg.getString("SingleActionDialog.Title"), action, doc,
				editor);
	}

	public SingleActionDialog(final Shell shell, final String title,
			final PDAction action, final PDDocument doc,
			final IActionEditor editor) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.action = action;
		this.doc = doc;
		this.editor = editor;
	}

	/**
	 * The parent gets a one-column grid, and the composite fills it. The content composite uses
	 * form attachments for the inset, and the editor page is attached to all four edges.
	 */
	protected Control basicCreateDialogArea(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		{
			parent.setLayout(new GridLayout(1, false));
			composite.setLayout(new FormLayout());
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Composite content = new Composite(composite, SWT.NONE);
			{
				content.setLayout(new FormLayout());
				FormData contentLData = new FormData();
				contentLData.left = new FormAttachment(0, 5);
				contentLData.right = new FormAttachment(100, -5);
				contentLData.top = new FormAttachment(0, 5);
				contentLData.bottom = new FormAttachment(100, -5);
				content.setLayoutData(contentLData);
			}

			// The editor creates its own page controls inside content and returns the top control,
			// which is then laid out to fill content.
			Control page = editor.createPage(content);
			{
				FormData pageLData = new FormData();
				pageLData.top = new FormAttachment(0);
				pageLData.bottom = new FormAttachment(100);
				pageLData.left = new FormAttachment(0);
				pageLData.right = new FormAttachment(100);
				page.setLayoutData(pageLData);
			}
		}
		return composite;
	}

	/**
	 * Snapshot and restore keep a rejected edit from leaving partial changes on the action. A
	 * false return reports the failed commit to the dialog base class.
	 */
	protected boolean commitValues() {
		Object state = getAction().cosGetObject().saveState();
		if (!editor.commitValues(getAction())) {
			getAction().cosGetObject().restoreState(state);
			return false;
		}
		return true;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
	}

	public PDAction getAction() {
		return action;
	}

	/**
	 * Used by the base class as the dialog title. It defaults to the SingleActionDialog.Title
	 * message.
	 */
	protected String getTitle() {
		return title;
	}

	protected void initializeValues() {
		editor.initializeValues(getAction(), doc);
	}

}
