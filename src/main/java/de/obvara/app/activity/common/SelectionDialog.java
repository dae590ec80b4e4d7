package de.obvara.app.activity.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog letting the user choose one of a list of objects, optionally grouped by their
 * categories.
 */
public class SelectionDialog extends Dialog {

	/**
	 * A dialog on <code>parent</code> titled <code>title</code> offering <code>items</code>,
	 * <code>selected</code> chosen first.
	 */
	public static SelectionDialog createSelection(IComponent parent, String title, List<?> items, Object selected) {
		SelectionDialog dialog = new SelectionDialog(parent);
		dialog.setTitle(title);
		dialog.setItems(items);
		dialog.setSelection(selected);
		return dialog;
	}

	/**
	 * The dialog's own list: setItems replaces its content, getItems hands out a read-only view.
	 */
	private final List<Object> items = new ArrayList<>();

	private Object selection;

	private boolean showCategories;

	public SelectionDialog(IComponent parent) {
		super(parent);
	}

	public List<Object> getItems() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * The object chosen, <code>null</code> if none or the dialog was cancelled.
	 */
	public Object getSelection() {
		return selection;
	}

	public boolean isShowCategories() {
		return showCategories;
	}

	public void setItems(List<?> newItems) {
		items.clear();
		// null leaves the dialog with no items.
		if (newItems != null) {
			items.addAll(newItems);
		}
	}

	/**
	 * Before opening, the preset choice; after closing, the result.
	 */
	public void setSelection(Object selection) {
		this.selection = selection;
	}

	/**
	 * Group the items by their categories.
	 */
	public void setShowCategories(boolean showCategories) {
		this.showCategories = showCategories;
	}

}
