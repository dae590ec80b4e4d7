/*
 * A composite holding one bordered table with a label column and a value column; the constructor
 * builds the columns and fills the rows through setInfoSet, which can be called again to replace
 * them.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A two column table (label, value) of the infos of an {@link IInfoSet}.
 */
public class InfoSetControl extends Composite {

	private final Table table;

	/**
	 * @param showHeader
	 *            <code>true</code> to show the column headers
	 */
	public InfoSetControl(Composite parent, IInfoSet infoSet, boolean showHeader) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(showHeader);
		TableColumn labelColumn = new TableColumn(table, SWT.LEFT);
		labelColumn.setText(PACKAGE.Messages.getString("InfoSetControl.ColumnLabel")); //$NON-NLS-1$
		TableColumn valueColumn = new TableColumn(table, SWT.LEFT);
		valueColumn.setText(PACKAGE.Messages.getString("InfoSetControl.ColumnValue")); //$NON-NLS-1$
		setInfoSet(infoSet);
	}

	public void setInfoSet(IInfoSet infoSet) {
		// Old rows are removed first so that repeated calls replace the content instead of
		// appending to it.
		table.removeAll();
		// Only a concrete InfoSet has its infos read here; any other IInfoSet, and null, leave the
		// table empty.
		if (infoSet instanceof InfoSet) {
			for (Info info : ((InfoSet) infoSet).getInfos()) {
				TableItem item = new TableItem(table, SWT.NONE);
				// Null labels or values become empty strings because SWT rejects null item texts.
				item.setText(new String[] { info.getLabel() == null ? "" : info.getLabel(), //$NON-NLS-1$
						info.getStringValue() == null ? "" : info.getStringValue() }); //$NON-NLS-1$
			}
		}
		// The columns are packed after every fill so their widths fit the current rows.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}
}
