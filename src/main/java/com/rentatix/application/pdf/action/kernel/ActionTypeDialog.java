/*
 * JFace dialog that lists the given action editors by description and lets the user pick one
 * action type; callers read the pick afterwards through getSelectedEditor. A selection listener
 * keeps selectedEditor in step with the list, and double-clicking an entry presses OK.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ActionTypeDialog extends Dialog {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Map editors;
	private ListViewer editorList;
	private IActionEditor selectedEditor;

	public ActionTypeDialog(Shell parentShell, Map actionEditors) {
		super(parentShell);
		this.editors = actionEditors;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
		SWTTools.configureShell(newShell);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		composite.setLayout(layout);
		// The list order follows the map's value iteration order. The map must hold at least one
		// editor, because the initial selection calls next() on this list.
		List values = new ArrayList(editors.values());
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.SINGLE);
		editorList = new ListViewer(list);
		editorList.setContentProvider(new ArrayContentProvider());
		editorList.setInput(values);
		editorList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IActionEditor) element).getDescription();
			}
		});
		editorList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				selectedEditor = (IActionEditor) sel.getFirstElement();
			}
		});
		// An open event, such as a double-click, confirms at once as if OK was pressed.
		editorList.addOpenListener(new IOpenListener() {

			public void open(OpenEvent event) {
				okPressed();
			}

		});
		FormData data;
		data = new FormData();
		// Leaves a 5-pixel margin on every side. 300 by 300 is the list's preferred size, and the
		// list grows with the resizable shell.
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -5);
		data.width = 300;
		data.height = 300;
		list.setLayoutData(data);

		// This runs after the listener is added, so selectedEditor already holds the first editor
		// even if the user never clicks.
		editorList.setSelection(new StructuredSelection(values.iterator().next()));
		return composite;
	}

	public IActionEditor getSelectedEditor() {
		// Nothing clears this field on Cancel, so it holds the last selection whichever button
		// closed the dialog.
		return selectedEditor;
	}

	protected String getTitle() {
		return Msg.getString("ActionTypeDialog.Title", new Object[] {});
	}

	protected boolean isResizable() {
		return true;
	}

}
