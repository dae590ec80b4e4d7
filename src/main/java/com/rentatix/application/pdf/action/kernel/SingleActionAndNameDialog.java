/*
 * Dialog that edits one PDAction through an IActionEditor page and adds a name field above it. The
 * name is passed in and out through a one-element String array. Element 0 sets the initial text
 * and receives the edited text only after a successful commit. initializeValues fills the editor
 * from the action and document. commitValues lets the editor write and rolls the action back if
 * the editor refuses.
 */
package com.rentatix.application.pdf.action.kernel;

import com.rentatix.claptz.tools.ui.swt.ResetDialog;

import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SingleActionAndNameDialog extends ResetDialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private String title;
	private PDAction action;
	private PDDocument doc;
	private IActionEditor editor;
	/**
	 * In/out parameter. Element 0 must exist and be non-null, because SWT's Text.setText rejects
	 * null.
	 */
	private String[] actionName;
	private Text actionNameText;

	public SingleActionAndNameDialog(final Shell shell,
			final String title, String[] name, final PDAction action, final PDDocument doc,
			final IActionEditor editor) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.action = action;
		this.doc = doc;
		this.editor = editor;
		this.actionName = name;
	}

	public SingleActionAndNameDialog(final Shell shell,
			 String[] name, final PDAction action, final PDDocument doc,
			final IActionEditor editor) {
		this(shell, Msg.getString("SingleActionAndNameDialog.Title"), name, action, doc, editor);
	}

	protected Control basicCreateDialogArea(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		{
			// The editor area starts 30 pixels below the top. The name label and text box sit in
			// the strip above it, both attached to the editor area's top edge.
			parent.setLayout(new GridLayout(1, false));
			composite.setLayout(new FormLayout());
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Composite editorComposite = new Composite(composite, SWT.NONE);
			{
				editorComposite.setLayout(new FormLayout());
				FormData editorLData = new FormData();
				editorLData.top = new FormAttachment(0, 30);
				editorLData.left = new FormAttachment(0, 5);
				editorLData.right = new FormAttachment(100, -5);
				editorLData.bottom = new FormAttachment(100, -5);
				editorComposite.setLayoutData(editorLData);
			}
			Label label = new Label(composite, SWT.NONE);
			{
				FormData labelLData = new FormData();
				labelLData.top = new FormAttachment(0, 10);
				labelLData.left = new FormAttachment(0, 10);
				// The label's right edge is fixed 45 pixels from the left, and the text box starts
				// 5 pixels past it.
				labelLData.right = new FormAttachment(0, 45);
				labelLData.bottom = new FormAttachment(editorComposite, -5);
				label.setLayoutData(labelLData);
			}
			actionNameText = new Text(composite, SWT.BORDER);
			{
				actionNameText.setTabs(0);
				label.setText(Msg
							.getString("SingleActionAndNameDialog.NameLabel"));
				actionNameText.setText(this.actionName[0]);
				
				FormData actionNameLData = new FormData();
				actionNameLData.top = new FormAttachment(0, 5);
				actionNameLData.left = new FormAttachment(label, 5);
				actionNameLData.right = new FormAttachment(100, -5);
				actionNameLData.bottom = new FormAttachment(editorComposite, -5);
				actionNameText.setLayoutData(actionNameLData);
				// Disables OK while the name is empty, so an empty name cannot be confirmed with
				// OK. The check runs only when the text changes; the initial OK state is not set
				// here.
				actionNameText.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
							if (actionNameText.getText().equals(""))
								getOKButton().setEnabled(false);
							else 
								getOKButton().setEnabled(true);
					}
					
				});
				}
			// The editor builds its page inside editorComposite, and the page is stretched to fill
			// that area.
			Control page = editor.createPage(editorComposite);
			{
				FormData pageLData = new FormData();
				pageLData.top = new FormAttachment(0);
				pageLData.bottom = new FormAttachment(100);
				pageLData.left = new FormAttachment(0);
				pageLData.right = new FormAttachment(100);
				page.setLayoutData(pageLData);
			}
			// Tab order runs from the name box to the editor area.
			composite.setTabList(new Control[] { actionNameText, editorComposite,  });
		}
		return composite;
	}

	protected boolean commitValues() {
		// The COS state is saved before the editor writes, so a rejected commit leaves the action
		// as it was. The name is copied out only on success.
		Object state = getAction().cosGetObject().saveState();
		if (!editor.commitValues(getAction())) {
			getAction().cosGetObject().restoreState(state);
			return false;
		} else
			actionName[0] = actionNameText.getText();
		return true;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
	}

	public PDAction getAction() {
		return action;
	}

	protected String getTitle() {
		return title;
	}

	/**
	 * The editor receives both the action and the document.
	 */
	protected void initializeValues() {
		editor.initializeValues(getAction(), doc);
	}

}
