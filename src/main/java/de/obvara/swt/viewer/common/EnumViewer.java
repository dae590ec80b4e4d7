package de.obvara.swt.viewer.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * A viewer selecting an item of an enumeration in a drop-down list of the item labels.
 * 
 * @param <T>
 *            the item type
 */
public class EnumViewer<T extends EnumItem> extends Viewer<T> {

	private Combo combo;

	/**
	 * Filled by setEnumMeta; not initialized here, as the view is first updated while the super
	 * constructor runs.
	 */
	private List<T> items;

	private EnumMeta<T> meta;

	public EnumViewer(Composite parent) {
		this(parent, SWT.NONE);
	}

	public EnumViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// indexOf uses equals. With no items yet, or a value that is not among them, the selection
		// is cleared.
		int index = items == null ? -1 : items.indexOf(basicGetValue());
		if (index >= 0) {
			combo.select(index);
		} else {
			combo.deselectAll();
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		combo = new Combo(parent, style | SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSelect();
			}
		});
		return combo;
	}

	public Combo getCombo() {
		return combo;
	}

	/**
	 * The item selected, or null.
	 */
	public T getEnumItem() {
		return getValue();
	}

	public EnumMeta<T> getEnumMeta() {
		return meta;
	}

	protected void onSelect() {
		int index = combo.getSelectionIndex();
		// No selection (-1) or an index past the items makes the value null.
		basicSetValue(items != null && index >= 0 && index < items.size() ? items.get(index) : null);
		valueChanged();
	}

	public void setEnumItem(T item) {
		setValue(item);
	}

	/**
	 * Offer the items of the enumeration (its default item is selected if none is).
	 */
	public void setEnumMeta(EnumMeta<T> enumMeta) {
		this.meta = enumMeta;
		// Items and combo entries are added in the same order, so combo index i is items.get(i).
		// onSelect and basicUpdateView rely on this.
		items = new ArrayList<>();
		combo.removeAll();
		if (enumMeta != null) {
			for (T item : enumMeta.getItemList()) {
				items.add(item);
				combo.add(item.getLabel());
			}
			// A value missing from the new items is replaced by the default item. With a null meta
			// the value stays and nothing is shown selected.
			if (basicGetValue() == null || !items.contains(basicGetValue())) {
				basicSetValue(enumMeta.getDefault());
			}
		}
		updateView();
	}
}
