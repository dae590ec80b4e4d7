/*
 * A dialog in which the user picks an action type from a combo of editors and fills in the action
 * through that editor's page. initializeValues selects the editor stored under the action's
 * current type, and that selection builds the page through updateOnSelectionChanged. Each editor
 * change disposes the previous page, creates the new one and loads it from the action.
 * commitValues rewrites the action's dictionary in place with the chosen type and the editor's
 * values, and restores the earlier entries if the editor rejects them.
 */
package com.rentatix.application.pdf.action.kernel;

import com.rentatix.claptz.tools.ui.swt.ResetDialog;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ActionDialog extends ResetDialog {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private PDAction action;

	private PDDocument doc;

	/**
	 * Editors keyed by action type; the values fill the combo, and the keys are looked up with the
	 * action's own type.
	 */
	private Map editors;

	private ComboViewer editorCombo;

	private Composite clientComposite;

	private IActionEditor currentEditor;

	private Control currentControl;

	public ActionDialog(Shell parent, PDAction action, PDDocument doc, Map editors) {
		super(parent);
		this.action = action;
		this.doc = doc;
		this.editors = editors;
	}

	/**
	 * The combo sits at the top, and the editor page area fills the rest below it with a preferred
	 * size of 630 by 450.
	 */
	protected Control basicCreateDialogArea(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new FormLayout());
		{
			ArrayList elements = new ArrayList(editors.values());

			Combo combo = new Combo(root, SWT.DROP_DOWN | SWT.READ_ONLY);
			editorCombo = new ComboViewer(combo);
			editorCombo.setContentProvider(new ArrayContentProvider());
			editorCombo.setInput(elements);
			editorCombo.setLabelProvider(new LabelProvider() {
				public String getText(Object element) {
					return ((IActionEditor) element).getDescription();
				}
			});
			editorCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent e) {
					IStructuredSelection selection = (IStructuredSelection) e.getSelection();
					updateOnSelectionChanged((IActionEditor) selection.getFirstElement());
				}
			});
			FormData gdEditorCombo = new FormData();
			gdEditorCombo.left = new FormAttachment(0, 5);
			gdEditorCombo.right = new FormAttachment(100, -5);
			gdEditorCombo.top = new FormAttachment(0, 5);
			combo.setLayoutData(gdEditorCombo);
		}
		{
			clientComposite = new Composite(root, SWT.NONE);
			clientComposite.setLayout(new FormLayout());
			FormData gdClientComposite = new FormData();
			gdClientComposite.left = new FormAttachment(0, 5);
			gdClientComposite.right = new FormAttachment(100, -5);
			gdClientComposite.top = new FormAttachment(editorCombo.getControl(), 15);
			gdClientComposite.bottom = new FormAttachment(100, -5);
			gdClientComposite.width = 630;
			gdClientComposite.height = 450;
			clientComposite.setLayoutData(gdClientComposite);
		}
		return root;
	}

	/**
	 * Requires an editor to be selected. A deep copy is taken, the dictionary is cleared so no
	 * keys of the previous type remain, /S is set to the chosen type, and the editor writes its
	 * fields. If the editor refuses, the copy is put back, so the action ends up as it was before.
	 */
	protected boolean commitValues() {
		COSDictionary _oldDict = (COSDictionary) getAction().cosGetDict().copyDeep();
		getAction().cosGetDict().clear();
		getAction().cosSetField(PDAction.DK_S, currentEditor.getActionType().copyShallow());
		if (!currentEditor.commitValues(getAction())) {
			getAction().cosGetDict().clear();
			getAction().cosGetDict().addAll(_oldDict);
			return false;
		}
		return true;
	}

	public PDAction getAction() {
		return action;
	}

	protected String getTitle() {
		return Msg.getString("ActionDialog.Title");
	}

	/**
	 * Selecting the editor fires the combo listener, which builds and fills the page.
	 */
	protected void initializeValues() {
		editorCombo.setSelection(new StructuredSelection(editors.get(action.cosGetActionType())));
	}

	/**
	 * The previous page is disposed so only one page ever sits in clientComposite. The new page is
	 * filled from the current action and the document, then attached to all four edges and laid
	 * out.
	 */
	protected void updateOnSelectionChanged(IActionEditor editor) {
		if (currentControl != null) {
			currentControl.dispose();
		}
		currentEditor = editor;
		currentControl = currentEditor.createPage(clientComposite);
		currentEditor.initializeValues(getAction(), doc);

		FormData pageData = new FormData();
		pageData.top = new FormAttachment(0);
		pageData.bottom = new FormAttachment(100);
		pageData.left = new FormAttachment(0);
		pageData.right = new FormAttachment(100);
		currentControl.setLayoutData(pageData);
		currentControl.setVisible(true);

		clientComposite.layout();
	}
}
