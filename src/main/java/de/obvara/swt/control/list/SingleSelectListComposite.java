/*
 * List widget with at most one selected row, held in selectedElement. Selecting another row first
 * restores the previous row's colors without announcing it, and arrow keys move the selection
 * itself, wrapping at either end and firing a SelectEvent each time.
 */
package de.obvara.swt.control.list;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SingleSelectListComposite extends AbstractListComposite {
	/**
	 * Currently selected row, or null; it may refer to a disposed row after updateContent.
	 */
	private Control selectedElement;

	public SingleSelectListComposite(final Composite parent, final int style) {
		super(parent, style);
	}

	protected void basicDeselect(Control adapter) {
		// Deselecting a row other than the selected one does nothing, so neither the field nor any
		// colors change.
		if (selectedElement == adapter) {
			selectedElement = null;
			super.basicDeselect(adapter);
		}
	}

	protected void basicSelect(Control adapter) {
		selectedElement = adapter;
		super.basicSelect(adapter);
	}

	public void clearSelection() {
		if (selectedElement != null) {
			deselect(selectedElement);
		}
	}

	public Object getSelection() {
		if (selectedElement == null) {
			return null;
		}
		// A selected row that has since been disposed is dropped here, and null is returned.
		if (selectedElement.isDisposed()) {
			selectedElement = null;
			return null;
		}
		return selectedElement.getData();
	}

	/**
	 * @see de.obvara.swt.control.list.AbstractListComposite#isSelected(org.eclipse.swt.widgets.Control)
	 */
	@Override
	protected boolean isSelected(Control adapter) {
		return selectedElement == adapter;
	}

	@Override
	protected void onNextElementKey() {
		// With no selection, nextIndexOf(null) gives 0, so the first row becomes selected.
		int index = nextIndexOf(selectedElement);
		selectIndex(index);
	}

	@Override
	protected void onPreviousElementKey() {
		// With no selection, previousIndexOf(null) gives the last index, so the last row becomes
		// selected.
		int index = previousIndexOf(selectedElement);
		selectIndex(index);
	}

	/**
	 * @see de.obvara.swt.control.list.AbstractListComposite#selectSingle(org.eclipse.swt.widgets.Control)
	 */
	@Override
	protected void selectSingle(Control adapter) {
		if (selectedElement != null && adapter != selectedElement) {
			// Calls basicDeselect rather than deselect, so no null SelectEvent goes out before the
			// event for the new row.
			basicDeselect(selectedElement);
		}
		super.selectSingle(adapter);
	}

}
