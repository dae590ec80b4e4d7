/*
 * Keeps the columns of an SWT table sized as fractions of the table's usable width. When the table
 * is resized, the outer adapter scales every column except the last by its stored fraction, with a
 * minimum width, and then gives the last column whatever width is left. Each inner listener
 * watches one column: when that column is resized, it stores the column's new fraction and refits
 * the last column. If no columns were added, the first lookup of the list registers all of the
 * table's columns, using their current widths as fractions.
 */
package de.obvara.swt.control.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnsSizeAdapter extends ControlAdapter {
	class ColumnResizeListener extends ControlAdapter {
		private final TableColumn tableColumn;

		private double relativeSize;

		public ColumnResizeListener(TableColumn pTableColumn,
				double pRelativeSize) {
			tableColumn = pTableColumn;
			relativeSize = pRelativeSize;
			tableColumn.addControlListener(this);
		}

		/**
		 * Scales by the new table width only; e.g. 400 px at fraction 0.25 gives 100, while 0.05
		 * gives 20, which is raised to the minimum. The column is set to the rounded width, but
		 * the caller gets the truncated width.
		 */
		public int adaptWith(double pOldWidth, double pNewWidth) {
			double currentWidth = tableColumn.getWidth();
			double newWidth = pNewWidth * relativeSize;
			if (newWidth < getMinimumColumnSize()) {
				newWidth = getMinimumColumnSize();
			}
			if (currentWidth != newWidth) {
				tableColumn.setWidth((int) Math.round(newWidth));
			}
			return (int) newWidth;
		}

		public void controlResized(ControlEvent e) {
			double swtTableWidth = getColumnsWidth();
			setRelativeSize(tableColumn.getWidth() / swtTableWidth);
			int widthSum = 0;
			for (int i = 0; i < getColumnListeners().size() - 1; i++) {
				widthSum += getColumnListeners().get(i).getWidth();
			}
			ColumnResizeListener lastLayouter = getColumnListeners()
					.get(getColumnListeners().size() - 1);
			// The leftover width goes to the last column, so the widths still add up to the table
			// width. If the last column is the one that was resized, only its fraction is stored.
			double lastWidth = swtTableWidth - widthSum;
			if (this != lastLayouter) {
				lastLayouter.setWidth((int) lastWidth);
			} else {
				lastLayouter.setRelativeSize(lastWidth / swtTableWidth);
			}
		}

		public double getRelativeSize() {
			return relativeSize;
		}

		public TableColumn getTableColumn() {
			return tableColumn;
		}

		public int getWidth() {
			return tableColumn.getWidth();
		}

		public void setRelativeSize(double pRelativeSize) {
			relativeSize = pRelativeSize;
		}

		public void setWidth(int pWidth) {
			if (pWidth < getMinimumColumnSize()) {
				pWidth = getMinimumColumnSize();
			}
			tableColumn.setWidth(pWidth);
		}

	}

	private final List<ColumnResizeListener> columns;

	private final Table table;

	/**
	 * The minimum width in pixels, used by both adaptWith and setWidth.
	 */
	private int minimumColumnSize = 30;

	private double lastColumnsWidth = 0;

	public TableColumnsSizeAdapter(Table swtTable) {
		super();
		table = swtTable;
		table.addControlListener(this);
		columns = new ArrayList<ColumnResizeListener>(5);
	}

	public void addColumn(TableColumn pTableColumn, double pRelativeSize) {
		columns.add(new ColumnResizeListener(pTableColumn, pRelativeSize));
	}

	public void controlResized(ControlEvent e) {
		double columnsWidth = getColumnsWidth();
		// On the first resize there is no earlier width, so the current width is used as the
		// earlier one.
		if (lastColumnsWidth == 0) {
			lastColumnsWidth = columnsWidth;
		}
		int columnsWidthSummary = 0;
		for (int i = 0; i < getColumnListeners().size() - 1; i++) {
			columnsWidthSummary += (getColumnListeners().get(i))
					.adaptWith(lastColumnsWidth, columnsWidth);
		}
		ColumnResizeListener lastLayouter = (getColumnListeners().get(getColumnListeners()
				.size() - 1));
		// The last column takes the remainder; e.g. with a width of 500 and the other columns
		// summing to 380, it gets 120.
		lastLayouter.setWidth((int) (columnsWidth - columnsWidthSummary));
		lastColumnsWidth = columnsWidth;
	}

	protected List<ColumnResizeListener> getColumnListeners() {
		// A list with no entries triggers a one-time fill from the table's columns, each using its
		// current share of the width.
		if (columns.isEmpty()) {
			// initial setting
			double columnsWidth = getColumnsWidth();
			TableColumn[] swtColumns = table.getColumns();
			for (TableColumn swtColumn : swtColumns) {
				addColumn(swtColumn, swtColumn.getWidth() / columnsWidth);
			}
		}
		return columns;
	}

	public double getColumnsWidth() {

		// Get the current width of the table
		int swtControlWidth = table.getClientArea().width;

		// if table has vertical scrollbar, subtract this
		ScrollBar verticalScrollBar = table.getVerticalBar();
		if (verticalScrollBar != null) {
			// Takes the vertical scrollbar's width away, so the columns fit beside it.
			swtControlWidth -= verticalScrollBar.getSize().x;
		}

		return swtControlWidth;
	}

	public int getMinimumColumnSize() {
		return minimumColumnSize;
	}

	public void removeColumn(TableColumn pColumn) {
		for (ColumnResizeListener listener : columns) {
			if (listener.getTableColumn().equals(pColumn)) {
				columns.remove(listener);
				// Returns at once after removing, so iteration never continues over the list it
				// just changed.
				return;
			}
		}
	}

	public void setMinimumColumnSize(int pMinimumColumnSize) {
		minimumColumnSize = pMinimumColumnSize;
	}

}
