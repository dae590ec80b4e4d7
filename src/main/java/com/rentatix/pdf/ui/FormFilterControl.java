package com.rentatix.pdf.ui;

import com.rentatix.document.pdf.DocumentFieldSet;
import com.rentatix.document.pdf.FormFilter;
import com.rentatix.document.pdf.IFieldSet;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A control for the definition of a form field filter (possibly lock).
 * 
 * The control is used to specify the manipulation of a bunch of
 * {@link #getFields()} using a {@link #getFilter()}.
 */
public class FormFilterControl extends Composite {

	private static IFieldSet EMPTY_FIELDSET = new IFieldSet() {

		public IFieldReference getField(String fieldName) {
			return null;
		}

		public List<IFieldReference> getFields() {
			return Collections.emptyList();
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer actionCombo;

	private ListViewer fieldList;

	private Button editFieldsButton;

	private IFieldSet fieldSet;

	/**
	 * Create a FormFilterControl with an empty {@link IFieldSet}.
	 * 
	 * An empty {@link IFieldSet} will not be able to deliver any signature
	 * field in the selection dialog! Please use one of the other constructors
	 * with a valid {@link #fieldSet}.
	 */
	public FormFilterControl(Composite parent, int style) {
		this(parent, style, EMPTY_FIELDSET);
	}

	/**
	 * Create a FormFilterControl for the given IFieldSet.
	 */
	public FormFilterControl(Composite parent, int style, IFieldSet fieldSet) {
		super(parent, style);
		this.fieldSet = fieldSet;
		init();
	}

	/**
	 * Create a FormFilterControl for all forms of the given document.
	 */
	public FormFilterControl(Composite parent, int style, PDDocument document) {
		this(parent, style, new DocumentFieldSet(document));
	}

	protected void doEdit() {
		// The list input is always the list given to setFields or doEdit, so the cast holds for
		// lists set through this class.
		List<IFieldReference> previous = (List<IFieldReference>) fieldList
				.getInput();
		if (previous == null) {
			previous = new ArrayList<IFieldReference>();
		}
		FieldSelectionDialog dialog = new FieldSelectionDialog(this.getShell(),
				getFieldSet());
		// The dialog starts from the current list; only OK replaces it, so cancel leaves the list
		// unchanged.
		dialog.setSelection(previous);
		if (dialog.open() == Window.OK) {
			List<IFieldReference> values = dialog.getSelection();
			fieldList.setInput(values);
		}
	}

	private void init() {
		FormLayout layout = new FormLayout();
		SWTTools.configureLayout(layout, false);
		setLayout(layout);

		final Combo combo = new Combo(this, SWT.READ_ONLY);
		actionCombo = new ComboViewer(combo);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		combo.setLayoutData(data);
		this.actionCombo.setContentProvider(new EnumerationContentProvider());
		this.actionCombo.setLabelProvider(new EnumerationLabelProvider());
		// The combo lists the FormFilter values from its META description.
		this.actionCombo.setInput(FormFilter.META);
		this.actionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEditArea();
			}
		});

		final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(
				this, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The list stops 150 pixels short of the right edge to leave room for the edit button
		// beside it.
		data.right = new FormAttachment(100, -150);
		data.top = new FormAttachment(combo, 5);
		data.height = 150;
		list.setLayoutData(data);
		this.fieldList = new ListViewer(list);
		this.fieldList.setContentProvider(new ArrayContentProvider());
		this.fieldList.setLabelProvider(new PresentationLabelProvider(
				getDisplay()));

		this.editFieldsButton = new Button(this, SWT.NULL);
		this.editFieldsButton.setText(Msg
				.getString("SignatureOptionsControl.LabelEdit")); //$NON-NLS-1$
		this.editFieldsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doEdit();
			}
		});
		data = new FormData();
		data.left = new FormAttachment(list, 5);
		data.right = new FormAttachment(100, -10);
		data.top = new FormAttachment(combo, 5);
		this.editFieldsButton.setLayoutData(data);

		// ALL is selected before the list is filled, so the field area starts disabled and the
		// input starts as an empty list, never null.
		this.actionCombo.setSelection(new StructuredSelection(FormFilter.ALL));
		this.setFields(new ArrayList<IFieldReference>());
	}

	/**
	 * Set the current filter value (action).
	 * 
	 * @param filter
	 */
	public void setFilter(FormFilter filter) {
		this.actionCombo.setSelection(new StructuredSelection(filter));
		this.updateEditArea();
	}

	/**
	 * Set the list of fields upon which this filter acts.
	 * 
	 * @param fieldNames
	 */
	public void setFieldNames(List<String> fieldNames) {
		if (fieldNames == null) {
			fieldNames = new ArrayList<String>();
		}
		List<IFieldReference> handles = new ArrayList<IFieldReference>();
		for (String name : fieldNames) {
			// Names not in the current set give no reference and are skipped.
			IFieldReference handle = getFieldSet().getField(name);
			if (handle != null) {
				handles.add(handle);
			}
		}
		this.setFields(handles);
	}

	/**
	 * A null list becomes empty, so getFields never returns null after construction.
	 */
	public void setFields(List<IFieldReference> selection) {
		if (selection == null) {
			selection = new ArrayList<IFieldReference>();
		}
		this.fieldList.setInput(selection);
	}

	/**
	 * The currently selected filter
	 */
	public FormFilter getFilter() {
		IStructuredSelection selection = (IStructuredSelection) this.actionCombo
				.getSelection();
		// Returns null if nothing is selected in the combo.
		return (FormFilter) selection.getFirstElement();
	}

	/**
	 * The names of the fields to be handled.
	 */
	public List<String> getFieldNames() {
		List<String> names = new ArrayList<String>();
		// New references are skipped because they have no existing field name yet.
		for (IFieldReference handle : getFields()) {
			if (!handle.isNew()) {
				names.add(handle.getField().getQualifiedName());
			}
		}
		return names;
	}

	/**
	 * The handles of the fields to be handled.
	 */
	public List<IFieldReference> getFields() {
		return (List<IFieldReference>) this.fieldList.getInput();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabling lets the filter decide whether the list and button become usable; disabling
		// turns all three off regardless.
		if (enabled) {
			this.actionCombo.getCombo().setEnabled(true);
			this.updateEditArea();
		} else {
			this.actionCombo.getCombo().setEnabled(false);
			this.fieldList.getList().setEnabled(false);
			this.editFieldsButton.setEnabled(false);
		}
		super.setEnabled(enabled);
	}

	protected void updateEditArea() {
		IStructuredSelection selection = (IStructuredSelection) this.actionCombo
				.getSelection();
		FormFilter filter = (FormFilter) selection.getFirstElement();
		// Field choices matter only when filtering; with ALL (or no selection, which is not ALL)
		// the choice is locked or open accordingly.
		boolean enabled = (filter != FormFilter.ALL);
		this.fieldList.getList().setEnabled(enabled);
		this.editFieldsButton.setEnabled(enabled);
	}

	/**
	 * Return the currently used {@link IFieldSet}.
	 * 
	 * If the set is changed, new editing operations will use the new set.
	 */
	public IFieldSet getFieldSet() {
		return fieldSet;
	}

	/**
	 * Set the current {@link IFieldSet}.
	 * 
	 * Using another instance of IFieldSet will not fix existing values but
	 * limits the set of form field that could be used in new editing
	 * operations.
	 * 
	 * @param fieldSet
	 *            the fieldSet to set
	 */
	public void setFieldSet(IFieldSet fieldSet) {
		this.fieldSet = fieldSet;
	}

}
