/*
 * Shows a Map as a two-column SWT table of keys and values through a JFace TableViewer.
 * MapContentProvider turns the map into its entries, sorted case-insensitively by their string
 * form, and the two label providers draw each entry's key and value. setContent stores the map,
 * and update pushes it into the viewer only once createComponent has built the table and
 * registered the component; before that the map is just kept. storeState and restoreState carry
 * the scroll position and selected row as a two-element int array.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableAspectRenderer extends AspectRenderer {
	/**
	 * Renders the key column from the key's toString; the element is a Map.Entry because
	 * MapContentProvider supplies entries as rows.
	 */
	public class KeyLabelProvider extends CellLabelProvider {
		@Override
		public void update(ViewerCell cell) {
			@SuppressWarnings("unchecked")
			Map.Entry<Object, Object> e = (Entry<Object, Object>) cell
					.getElement();
			cell.setText(e.getKey().toString());
		}
	}

	public class MapContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			Map<Object, Object> map = (Map<Object, Object>) inputElement;
			// Entries, not keys, become the rows, so both label providers read from the same
			// element.
			Object[] elements = map.entrySet().toArray();
			// Sorting compares each entry's toString text ignoring case, so the order follows how
			// the map's entries print rather than the map's own iteration order.
			Arrays.sort(elements, new Comparator<Object>() {
				@Override
				public int compare(Object _o1, Object _o2) {
					String o1 = _o1.toString();
					String o2 = _o2.toString();
					return o1.compareToIgnoreCase(o2);
				}
			});
			return elements;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	public class ValueLabelProvider extends CellLabelProvider {

		@Override
		public void update(ViewerCell cell) {
			@SuppressWarnings("unchecked")
			Entry<Object, Object> e = (Entry<Object, Object>) cell
					.getElement();
			final String text;
			Object value = e.getValue();
			// A null value shows as an empty cell instead of the text null.
			if (value == null) {
				text = "";
			} else if (value instanceof Boolean) {
				if ((Boolean) value) {
					// Boolean values reuse the dialog Yes/No labels with the '&' mnemonic markers
					// removed, so true reads as the plain Yes label.
					text = IDialogConstants.YES_LABEL.replaceAll("&", "");
				} else {
					text = IDialogConstants.NO_LABEL.replaceAll("&", "");
				}
			} else {
				text = value.toString();
			}
			cell.setText(text);
		}

	}

	/**
	 * Raw map kept between setContent and update; it may arrive before the table exists.
	 */
	private Map contentMap;
	private TableViewer tableViewer;
	private Table table;

	/**
	 * Create a table widget for rendering the map content
	 */
	@Override
	public void createComponent(IComponent parentComponent) {
		Composite parent = (Composite) parentComponent.getImpl();

		table = new Table(parent, SWT.BORDER | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new MapContentProvider());

		// The key column starts at 100 pixels and the value column at 200; update later packs both
		// to fit their content.
		TableColumn key = new TableColumn(table, SWT.NONE);
		key.setWidth(100);
		key.setResizable(true);
		TableViewerColumn keyColumn = new TableViewerColumn(tableViewer, key);
		keyColumn.setLabelProvider(new KeyLabelProvider());

		TableColumn value = new TableColumn(table, SWT.NONE);
		value.setWidth(200);
		value.setResizable(true);
		TableViewerColumn valueColumn = new TableViewerColumn(tableViewer,
				value);
		valueColumn.setLabelProvider(new ValueLabelProvider());

		// The component is set before update because update does nothing while getComponent
		// returns null.
		setComponent(new SWTComponent(table));

		update();
	}

	@Override
	public void restoreState(Object state) {
		if ((table == null) || table.isDisposed()) {
			return;
		}
		// Only an int[] like the one storeState produces is understood: index 0 is the top visible
		// row, index 1 the selected row; any other state is ignored.
		if (state instanceof int[]) {
			int top = ((int[]) state)[0];
			int selection = ((int[]) state)[1];
			tableViewer.getTable().setTopIndex(top);
			tableViewer.getTable().setSelection(selection);
		}
	}

	@Override
	public void setContent(Object content) {
		this.contentMap = (Map) content;
		update();
	}

	@Override
	public Object storeState() {
		if ((table == null) || table.isDisposed()) {
			return null;
		}
		// getSelectionIndex yields -1 when no row is selected, and that is stored as is.
		int top = tableViewer.getTable().getTopIndex();
		int selection = tableViewer.getTable().getSelectionIndex();
		return new int[] { top, selection };
	}

	/**
	 * Update the content of the rendering inside of the SWT composite.
	 * 
	 */
	protected void update() {
		// Guards calls from setContent that come before createComponent; the stored map is applied
		// when createComponent calls update.
		if (getComponent() == null) {
			return;
		}
		tableViewer.setInput(contentMap);
		// Packing after each new input resizes both columns to the widest key and value.
		tableViewer.getTable().getColumn(0).pack();
		tableViewer.getTable().getColumn(1).pack();
	}

}
