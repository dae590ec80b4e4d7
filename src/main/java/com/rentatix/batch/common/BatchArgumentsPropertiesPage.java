/*
 * Properties page that edits the argument declarations of a batch as an ordered list.
 * setSettingsContext copies the ArgumentDeclaration elements of the batch's declaration block into
 * a working list. createControl shows that list with buttons and keys to add, edit, delete and
 * reorder entries, and each edit touches only the working list and sets the dirty flag. pageCommit
 * writes the list back only when that flag is set, replacing the batch's argument declarations
 * while leaving its other declarations untouched.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.batch.kernel.Batch;
import de.obvara.swt.dialog.ArgumentDeclarationDialog;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IDeclaration;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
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

public class BatchArgumentsPropertiesPage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	/**
	 * Working copy of the argument declarations in display order; setSettingsContext builds it and
	 * pageCommit writes it back.
	 */
	private List declarations;

	private ListViewer listViewer;

	private org.eclipse.swt.widgets.List listControl;

	private Button btnUp;

	private Button btnDown;

	private Button btnAdd;

	private Button btnEdit;

	private Button btnDelete;

	// dirty flag, used for saving
	//
	private boolean changed = false;

	public BatchArgumentsPropertiesPage() {
		super(Msg.getString("BatchArgumentsPropertiesPage.title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		listControl = new org.eclipse.swt.widgets.List(composite, SWT.V_SCROLL
				| SWT.SINGLE | SWT.BORDER);
		// The list spans six grid rows so that the up and down buttons, the spacer label and the
		// three edit buttons stack in the right-hand column.
		GridData gd_list = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 6);
		listControl.setLayoutData(gd_list);
		listViewer = new ListViewer(listControl);
		listViewer.setContentProvider(new ArrayContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				ArgumentDeclaration dec = (ArgumentDeclaration) element;
				// A code exit default is shown as its source text rather than evaluated. Other
				// defaults are evaluated with empty arguments, and a failed evaluation still
				// yields a row.
				if (dec.getDefaultFunctor() instanceof CodeExit) {
					return dec.getName()
							+ " : " + ((CodeExit) dec.getDefaultFunctor()).getSource(); //$NON-NLS-1$
				}
				try {
					return dec.getName()
							+ " : " + dec.getDefaultValue(Args.create()); //$NON-NLS-1$
				} catch (FunctorException e) {
					return dec.getName() + " : <evaluation error>"; //$NON-NLS-1$
				}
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
				// Character 127 is Delete; clearing doit stops further processing of the key.
				if ((char) 127 == e.character) {
					elementDelete();
					e.doit = false;
				}

			}
		});

		listControl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Return opens the editor for the selected entry instead of traversing to the
				// default button.
				if (SWT.TRAVERSE_RETURN == e.detail) {
					elementEdit();
					e.doit = false;
				}
			}
		});

		btnUp = new Button(composite, SWT.NONE);
		btnUp.setText(Msg.getString("BatchArgumentsPropertiesPage.btnUp.label")); //$NON-NLS-1$
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementUp();
			}
		});
		GridData gd_btnUp = new GridData(SWT.FILL, SWT.TOP, false, false);
		btnUp.setLayoutData(gd_btnUp);

		btnDown = new Button(composite, SWT.NONE);
		btnDown.setText(Msg.getString("BatchArgumentsPropertiesPage.btnDown.label")); //$NON-NLS-1$
		btnDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementDown();
			}
		});
		GridData gd_btnDown = new GridData(SWT.FILL, SWT.TOP, false, false);
		btnDown.setLayoutData(gd_btnDown);

		new Label(composite, SWT.NONE);

		btnAdd = new Button(composite, SWT.NONE);
		btnAdd.setText(Msg.getString("BatchArgumentsPropertiesPage.btnAdd.label")); //$NON-NLS-1$
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementAdd();
			}
		});
		GridData gd_btnAdd = new GridData(SWT.FILL, SWT.TOP, false, false);
		btnAdd.setLayoutData(gd_btnAdd);

		btnEdit = new Button(composite, SWT.NONE);
		btnEdit.setText(Msg.getString("BatchArgumentsPropertiesPage.btnEdit.label")); //$NON-NLS-1$
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementEdit();
			}
		});
		GridData gd_btnEdit = new GridData(SWT.FILL, SWT.TOP, false, false);
		btnEdit.setLayoutData(gd_btnEdit);

		btnDelete = new Button(composite, SWT.NONE);
		btnDelete.setText(Msg.getString("BatchArgumentsPropertiesPage.btnDelete.label")); //$NON-NLS-1$
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementDelete();
			}
		});
		GridData gd_btnDelete = new GridData(SWT.FILL, SWT.TOP, false, false);
		btnDelete.setLayoutData(gd_btnDelete);

		// Shows the working list, so the settings context has to be set before the control is
		// created.
		initData();

		setControl(composite);
	}

	protected void elementAdd() {
		// A new declaration starts with an empty name and Object type. It enters the list only if
		// the dialog closes with OK; cancelling discards it.
		ArgumentDeclaration declaration = new ArgumentDeclaration(
				myObject(), "", null, null, Object.class);
		ArgumentDeclarationDialog dialog = new ArgumentDeclarationDialog(
				getShell(), declaration);
		dialog.setLanguage("JavaScript");
		if (dialog.open() == Dialog.OK) {
			declarations.add(declaration);
			listViewer.setInput(declarations);
			changed = true;
		}
	}

	protected void elementDelete() {
		IDeclaration declaration = (IDeclaration) ((IStructuredSelection) listViewer
				.getSelection()).getFirstElement();
		// With nothing selected the first element is null and remove finds nothing, so the list
		// and the dirty flag stay unchanged.
		if (declarations.remove(declaration)) {
			listViewer.setInput(declarations);
			changed = true;
		}
	}

	protected void elementDown() {
		IStructuredSelection selection = (IStructuredSelection) listViewer
				.getSelection();
		IDeclaration declaration = (IDeclaration) selection.getFirstElement();
		int index = declarations.indexOf(declaration);
		if (index < 0) {
			return;
		}
		// Example: with three entries the last has index 2, which equals size minus one, so it
		// cannot move down. An index of -1 means nothing is selected.
		if (index >= declarations.size() - 1) {
			return;
		}
		declarations.remove(declaration);
		// Re-inserting at index + 1 after the removal swaps the entry with its old successor.
		// setInput rebuilds the viewer, so the saved selection is restored afterwards.
		declarations.add(index + 1, declaration);
		listViewer.setInput(declarations);
		listViewer.setSelection(selection);
		changed = true;
	}

	protected void elementEdit() {
		ArgumentDeclaration declaration = (ArgumentDeclaration) ((IStructuredSelection) listViewer
				.getSelection()).getFirstElement();
		if (declaration == null) {
			return;
		}
		ArgumentDeclarationDialog dialog = new ArgumentDeclarationDialog(
				getShell(), declaration);
		if (dialog.open() == Dialog.OK) {
			// The dialog works on the declaration object itself, so only its row needs refreshing
			// and the list order is kept.
			listViewer.refresh(declaration);
			changed = true;
		}
	}

	protected void elementUp() {
		IStructuredSelection selection = (IStructuredSelection) listViewer
				.getSelection();
		IDeclaration declaration = (IDeclaration) selection.getFirstElement();
		int index = declarations.indexOf(declaration);
		// Index 0 is already first and -1 means no selection; in either case nothing moves.
		if (index <= 0) {
			return;
		}
		declarations.remove(declaration);
		declarations.add(index - 1, declaration);
		listViewer.setInput(declarations);
		listViewer.setSelection(selection);
		changed = true;
	}

	private void initData() {
		listViewer.setInput(declarations);
	}

	protected Batch myObject() {
		return (Batch) getObject();
	}

	@Override
	protected boolean pageCommit() {
		if (!changed) {
			return super.pageCommit();
		}
		// The flag is cleared first so that a later commit without new edits skips the rewrite.
		this.changed = false;

		// remove all arg declarations from old configuration
		//
		IDeclarationElement[] dee = myObject().getDeclarationBlock()
				.getDeclarationElements();
		// Removing every argument declaration and then re-adding the working list in order is how
		// deletions and reordering reach the batch.
		for (int i = 0; i < dee.length; i++) {
			if (dee[i] instanceof ArgumentDeclaration) {
				myObject().removeDeclaration(dee[i]);
			}
		}
		// add the new ones
		for (Iterator i = declarations.iterator(); i.hasNext();) {
			IDeclarationElement declaration = (IDeclarationElement) i.next();
			myObject().addDeclaration(declaration);
		}
		return super.pageCommit();
	}

	@Override
	public void setSettingsContext(ISettingsContext context) {
		super.setSettingsContext(context);
		// A fresh list is built on each context change, so edits made for a previous object are
		// dropped; the order follows the declaration block.
		declarations = new ArrayList();
		IDeclarationElement[] dee = myObject().getDeclarationBlock()
				.getDeclarationElements();
		for (int i = 0; i < dee.length; i++) {
			IDeclaration d = (IDeclaration) dee[i];
			if (d instanceof ArgumentDeclaration) {
				declarations.add(d);
			}
		}
	}

}
