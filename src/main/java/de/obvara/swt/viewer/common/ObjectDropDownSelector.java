/*
 * Shows a fixed list of values in a read-only combo box and keeps the viewer's value in step with
 * the selection. setValues copies the list and builds the combo's input list. When the selector is
 * nullable, that input starts with a sentinel entry labelled with the no-selection message. The
 * selection listener maps the sentinel back to a null value, and basicUpdateView maps a null value
 * to the sentinel, so null round-trips through the combo.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.swt.CommonMessages;
import de.obvara.tools.swt.PresentationLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A drop down viewer.
 * 
 */
public class ObjectDropDownSelector<T> extends Viewer<T> {
	private ComboViewer viewer;

	private List<T> values;

	private List rawValues;

	private T defaultValue;

	private boolean nullable;

	private IStructuredContentProvider contentProvider;

	/**
	 * Sentinel element for no value. The label provider and the selection listener both recognise
	 * it by reference, so the input list must hold this exact object.
	 */
	private static final Object NULL = "";

	/**
	 * Construct a new {@link ObjectDropDownSelector} inside <code>parent</code>
	 * 
	 * @param parent
	 */
	public ObjectDropDownSelector(Composite parent) {
		this(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	public ObjectDropDownSelector(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// When nullable, a null value selects the sentinel. Without nullable there is no sentinel
		// entry, so the selection is cleared instead.
		if (getValue() == null) {
			if (isNullable()) {
				viewer.setSelection(new StructuredSelection(NULL));
			} else {
				viewer.setSelection(null);
			}
		} else {
			viewer.setSelection(new StructuredSelection(getValue()));
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		viewer = new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		contentProvider = new ArrayContentProvider();
		viewer.setContentProvider(contentProvider);
		PresentationLabelProvider labelProvider = new PresentationLabelProvider(
				parent.getDisplay());
		labelProvider.setNullObject(NULL);
		labelProvider.setNullMessage(CommonMessages.NoSelection);
		viewer.setLabelProvider(labelProvider);
		// The input is whatever setValues has built so far. Before the first setValues call it is
		// null, and setValues supplies the entries later.
		viewer.setInput(getRawValues());
		return viewer.getControl();
	}

	@Override
	protected T defaultValue() {
		return defaultValue;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	protected List getRawValues() {
		return rawValues;
	}

	public List<T> getValues() {
		return values;
	}

	@Override
	protected void init() {
		super.init();
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@SuppressWarnings("unchecked")
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				Object element = selection.getFirstElement();
				if (element == NULL) {
					basicSetValue(null);
				} else {
					basicSetValue((T) element);
				}
			}
		});
	}

	@Override
	protected void initMemberVariables(Object... initArgs) {
		super.initMemberVariables(initArgs);
		nullable = true;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
		// Before any setValues call only the flag is stored, and setValues applies it when it
		// builds the list. Example: values [a, b] give [NULL, a, b] when nullable and [a, b] after
		// setNullable(false).
		if (values != null) {
			rawValues = new ArrayList<T>(values);
			if (isNullable()) {
				rawValues.add(0, NULL);
			}
			if (viewer != null) {
				viewer.setInput(rawValues);
			}
		}
	}

	public void setValues(List<T> values) {
		// The caller's list is copied, so later changes to it reach the combo only through another
		// setValues call.
		this.values = new ArrayList<T>(values);
		rawValues = new ArrayList<T>(this.values);
		if (isNullable()) {
			rawValues.add(0, NULL);
		}
		if (viewer != null) {
			viewer.setInput(rawValues);
		}
	}

}
