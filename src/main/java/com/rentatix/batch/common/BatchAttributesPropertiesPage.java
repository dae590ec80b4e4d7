/*
 * Edits the attribute declarations of a Batch as an ordered list, working on a copy instead of the
 * batch itself. setSettingsContext fills that copy from the batch's declaration block, keeping
 * only BatchAttributeDeclaration entries. createControl builds a single-selection list with Up,
 * Down, Add, Edit and Delete buttons, all of which change only the copy and set the changed flag.
 * pageCommit writes the copy back by removing every attribute declaration from the batch and
 * re-adding the list in its current order, and it does this only when something was changed.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchAttributeDeclaration;
import de.obvara.tools.functor.IDeclaration;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * A properties page for the attribute declarations of a Batch
 * 
 */
public class BatchAttributesPropertiesPage extends CommonPropertiesPage {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	private ListViewer listViewer;

	private List listControl;

	/**
	 * Working copy of the batch's attribute declarations, kept in display order; the viewer shows
	 * this list, and the batch is untouched until pageCommit.
	 */
	private java.util.List declarations;

	private Button btnAdd;
	private Button btnDelete;
	private Button btnEdit;
	private Button btnUp;
	private Button btnDown;

	/**
	 * Set by every successful add, edit, delete or move; pageCommit rewrites the batch's
	 * declarations only while it is true.
	 */
	private boolean changed = false;

	private Composite composite;

	public BatchAttributesPropertiesPage() {
		super(Msg.getString("BatchAttributesPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		listControl = new List(composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.SINGLE);
		// The list takes the first column and spans six rows, one for each cell the right-hand
		// column gets: Up, Down, an empty label, Add, Edit and Delete.
		GridData gd_listsControl = new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 6);
		listControl.setLayoutData(gd_listsControl);

		listViewer = new ListViewer(listControl);
		listViewer.setContentProvider(new ArrayContentProvider());
		// Shows "name : source" when a source is set and only the name otherwise, so a declaration
		// named "dir" with source "x" reads "dir : x".
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				BatchAttributeDeclaration declaration = (BatchAttributeDeclaration) element;
				if (declaration.getSource() != null) {
					return declaration.getName() + " : " + declaration.getSource(); //$NON-NLS-1$
				}
				return declaration.getName();
			}
		});
		listControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				elementEdit();
			}
		});
		listControl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// DEL key
				if (127 == e.character) {
					elementDelete();
					// Stops further handling of the key once the selected entry has been deleted.
					e.doit = false;
				}
			}
		});
		listControl.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (SWT.TRAVERSE_RETURN == e.detail) {
					elementEdit();
					// Cancels the normal Return traversal so that the key opens the edit dialog
					// for the selected entry instead.
					e.doit = false;
				}
			}
		});

		btnUp = new Button(composite, SWT.NONE);
		btnUp.setText(Msg.getString("BatchAttributesPropertiesPage.btnUp.label")); //$NON-NLS-1$
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementUp();
			}
		});
		btnUp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		btnDown = new Button(composite, SWT.NONE);
		btnDown.setText(Msg.getString("BatchAttributesPropertiesPage.btnDown.label")); //$NON-NLS-1$
		btnDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementDown();
			}
		});
		btnDown.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		// Empty filler cell that separates the Up and Down buttons from Add, Edit and Delete in
		// the right-hand column.
		new Label(composite, SWT.NONE);

		btnAdd = new Button(composite, SWT.NONE);
		btnAdd.setText(Msg.getString("BatchAttributesPropertiesPage.btnAdd.label")); //$NON-NLS-1$
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementAdd();
			}
		});
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		btnEdit = new Button(composite, SWT.NONE);
		btnEdit.setText(Msg.getString("BatchAttributesPropertiesPage.btnEdit.label")); //$NON-NLS-1$
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementEdit();
			}
		});
		btnEdit.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		btnDelete = new Button(composite, SWT.NONE);
		btnDelete.setText(Msg.getString("BatchAttributesPropertiesPage.btnDelete.label")); //$NON-NLS-1$
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementDelete();
			}
		});
		btnDelete.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		// Relies on setSettingsContext having already filled the declarations list.
		initData();

	}

	/**
	 * Opens the parameter dialog with an empty name and value; on OK a new declaration for this
	 * batch is appended at the end of the list, while Cancel leaves everything unchanged.
	 */
	protected void elementAdd() {
		BatchParameterDialog dialog = new BatchParameterDialog(getShell());
		dialog.setName(""); //$NON-NLS-1$
		dialog.setValue(""); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			String name = dialog.getName();
			String value = dialog.getValue();
			BatchAttributeDeclaration declaration = new BatchAttributeDeclaration(
					myObject(), name, null, value);
			declarations.add(declaration);
			// Setting the same list as input again makes the viewer rebuild its items from the
			// modified list.
			listViewer.setInput(declarations);
			changed = true;
		}
	}

	/**
	 * With no selection the first element is null, remove finds nothing and returns false, so
	 * neither the view nor the changed flag is touched.
	 */
	protected void elementDelete() {
		IStructuredSelection theSelection = (IStructuredSelection) listViewer
				.getSelection();
		IDeclaration selectedElement = (IDeclaration) theSelection
				.getFirstElement();
		if (declarations.remove(selectedElement)) {
			listViewer.setInput(declarations);
			changed = true;
		}
	}

	/**
	 * Moves the selected declaration one place toward the end; in a three-entry list, index 1 is
	 * removed and reinserted at 2.
	 */
	protected void elementDown() {
		IStructuredSelection theSelection = (IStructuredSelection) listViewer
				.getSelection();
		IDeclaration selectedElement = (IDeclaration) theSelection
				.getFirstElement();
		int index = declarations.indexOf(selectedElement);
		// Returns when nothing is selected (index -1) or the entry is already last, for example
		// index 2 when the size is 3.
		if ((index < 0) || (index >= declarations.size() - 1)) {
			return;
		}
		declarations.remove(selectedElement);
		// The removal has shifted later entries left by one, so inserting at index + 1 puts the
		// element just after its former neighbour.
		declarations.add(index + 1, selectedElement);
		listViewer.setInput(declarations);
		// Selects the moved element again after the refresh, so repeated clicks keep moving the
		// same entry.
		listViewer.setSelection(theSelection);
		changed = true;
	}

	/**
	 * Edits the selected declaration through the parameter dialog; on OK a new declaration
	 * replaces the old one at the same index, so its position in the list is kept.
	 */
	protected void elementEdit() {
		IStructuredSelection theSelection = (IStructuredSelection) listViewer
				.getSelection();
		BatchAttributeDeclaration declaration = (BatchAttributeDeclaration) theSelection
				.getFirstElement();
		if (declaration == null)
			return;
		BatchParameterDialog dialog = new BatchParameterDialog(getShell());
		dialog.setName(declaration.getName());
		dialog.setValue(declaration.getSource());
		if (dialog.open() == Window.OK) {
			String name = dialog.getName();
			String value = dialog.getValue();
			BatchAttributeDeclaration editedDeclaration = new BatchAttributeDeclaration(
					myObject(), name, null, value);
			// The index is looked up from the declaration selected before the dialog opened.
			int index = declarations.indexOf(declaration);
			declarations.set(index, editedDeclaration);
			listViewer.setInput(declarations);
			changed = true;
		}
	}

	/**
	 * Moves the selected declaration one place toward the start; an index of 0 (already first) or
	 * -1 (nothing selected) returns early.
	 */
	protected void elementUp() {
		IStructuredSelection theSelection = (IStructuredSelection) listViewer
				.getSelection();
		IDeclaration selectedElement = (IDeclaration) theSelection
				.getFirstElement();
		int index = declarations.indexOf(selectedElement);
		if (index <= 0)
			return;
		declarations.remove(selectedElement);
		declarations.add(index - 1, selectedElement);
		listViewer.setInput(declarations);
		listViewer.setSelection(theSelection);
		changed = true;
	}

	/**
	 * Called at the end of createControl to show the working copy.
	 */
	private void initData() {
		listViewer.setInput(declarations);
	}

	protected Batch myObject() {
		return (Batch) getObject();
	}

	/**
	 * Without any change it only calls the superclass commit and leaves the batch's declarations
	 * alone.
	 */
	@Override
	protected boolean pageCommit() {
		if (!changed) {
			return super.pageCommit();
		}
		// Cleared first, so a second commit with no edits in between does not rewrite the
		// declarations again.
		changed = false;
		{
			// This local array shadows the field; it holds the batch's current elements, and only
			// BatchAttributeDeclaration entries are removed from the batch.
			IDeclarationElement[] declarations = myObject()
					.getDeclarationBlock().getDeclarationElements();
			for (int i = 0; i < declarations.length; i++) {
				IDeclarationElement element = declarations[i];
				if (element instanceof BatchAttributeDeclaration) {
					myObject().removeDeclaration(element);
				}
			}
		}
		// Here declarations is the field again, and its entries are added back in list order,
		// which is how moves made on the page reach the batch.
		for (Iterator it = declarations.iterator(); it.hasNext();) {
			IDeclarationElement element = (IDeclarationElement) it.next();
			myObject().addDeclaration(element);
		}
		return super.pageCommit();
	}

	/**
	 * Rebuilds the working copy every time a context is set, after the superclass has stored it,
	 * so myObject refers to the batch being edited.
	 */
	@Override
	public void setSettingsContext(ISettingsContext context) {
		super.setSettingsContext(context);
		declarations = new ArrayList();
		{
			IDeclarationElement[] declarationElements = myObject()
					.getDeclarationBlock().getDeclarationElements();
			for (int i = 0; i < declarationElements.length; i++) {
				IDeclaration element = (IDeclaration) declarationElements[i];
				if (element instanceof BatchAttributeDeclaration) {
					declarations.add(element);
				}
			}
		}
	}
}
