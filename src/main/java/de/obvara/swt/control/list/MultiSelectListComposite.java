/*
 * List widget that allows any number of selected rows, kept as a set of row controls. The base
 * class's select and deselect paths run through the overridden basicSelect and basicDeselect,
 * which keep the set in step with the painted colors. A plain click replaces the selection, a
 * modifier click toggles one row and Ctrl+A adds every row; arrow keys move only the hover
 * highlight, not the selection.
 */
package de.obvara.swt.control.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MultiSelectListComposite extends AbstractListComposite {
	/**
	 * Holds rows, not model objects; getSelection maps them back to their data.
	 */
	private Set<Control> selectedSet = new HashSet<Control>(4);

	public MultiSelectListComposite(final Composite parent, final int style) {
		super(parent, style);
	}

	protected void basicDeselect(Control adapter) {
		selectedSet.remove(adapter);
		super.basicDeselect(adapter);
	}

	protected void basicSelect(Control adapter) {
		selectedSet.add(adapter);
		super.basicSelect(adapter);
	}

	public void clearSelection() {
		// Iterates over a copy, because deselect removes entries from selectedSet through
		// basicDeselect.
		for (Iterator iter = (new HashSet<Control>(selectedSet)).iterator(); iter.hasNext();) {
			Control adapter = (Control) iter.next();
			deselect(adapter);
		}
	}

	public List getSelection() {
		// The result follows HashSet iteration order, not the order of the list.
		List answer = new ArrayList(selectedSet.size());
		for (Control adapter : selectedSet) {
			answer.add(adapter.getData());
		}
		return answer;
	}

	/**
	 * @see de.obvara.swt.control.list.AbstractListComposite#isSelected(org.eclipse.swt.widgets.Control)
	 */
	@Override
	protected boolean isSelected(Control adapter) {
		return selectedSet.contains(adapter);
	}

	/**
	 * @see de.obvara.swt.control.list.AbstractListComposite#onKeyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	@Override
	protected void onKeyPressed(KeyEvent event) {
		boolean accel = (event.stateMask & SWT.CTRL) != 0;
		// SWT reports letter keys by their lowercase character, so 'a' matches the A key.
		if (accel && event.keyCode == 'a') {
			selectAll();
			return;
		}
		super.onKeyPressed(event);
	}

	@Override
	protected void onNextElementKey() {
		// Starts from the highlighted row; with none, nextIndexOf gives 0 and previousIndexOf the
		// last index.
		int index = nextIndexOf(getHighlightedElement());
		highlight(index);
	}

	@Override
	protected void onPreviousElementKey() {
		int index = previousIndexOf(getHighlightedElement());
		highlight(index);
	}

	/**
	 * Select all elements of list.
	 * 
	 */
	protected void selectAll() {
		for (Control child : getListElements()) {
			// Only unselected rows are passed on, because selectExtended toggles and would
			// deselect a row that is already selected.
			if (isSelected(child) == false) {
				selectExtended(child);
			}
		}
	}

	@Override
	protected void selectExtended(Control adapter) {
		// Toggles: a selected row is deselected and fires a null SelectEvent; otherwise it is
		// added to the selection.
		if (isSelected(adapter)) {
			deselect(adapter);
		} else {
			super.selectExtended(adapter);
		}
	}

	public void selectList(List<?> newSelection) {
		for (Object object : newSelection) {
			Control adapter = getControl(object);
			// Adds to the current selection; objects with no row, or whose row is already
			// selected, are skipped.
			if (adapter != null && isSelected(adapter) == false) {
				selectExtended(adapter);
			}
		}
	}

	@Override
	protected void selectSingle(Control adapter) {
		// Uses a copy because deselect shrinks selectedSet; adapter itself is skipped, so it is
		// not announced as deselected and then selected again.
		for (Control one : new HashSet<Control>(selectedSet)) {
			if (adapter != one) {
				deselect(one);
			}
		}
		super.selectSingle(adapter);
	}

}
