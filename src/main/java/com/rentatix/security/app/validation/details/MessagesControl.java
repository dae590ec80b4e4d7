/*
 * A table of validation messages with severity, text and time columns; the constructor builds the
 * empty table and setMessages replaces the rows, one row per message in list order.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationMessage;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table of validation messages: severity, text and time.
 */
public class MessagesControl extends Composite {

	private final Table table;

	public MessagesControl(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		new TableColumn(table, SWT.LEFT).setText(PACKAGE.Messages.getString("MessagesControl.ColumnSeverity")); //$NON-NLS-1$
		new TableColumn(table, SWT.LEFT).setText(PACKAGE.Messages.getString("MessagesControl.ColumnText")); //$NON-NLS-1$
		new TableColumn(table, SWT.LEFT).setText(PACKAGE.Messages.getString("MessagesControl.ColumnTime")); //$NON-NLS-1$
	}

	protected String getSeverityLabel(IValidationMessage message) {
		// Error is checked before warning, so a message flagged as both is labelled an error; one
		// flagged as neither is labelled info.
		if (message.isError()) {
			return PACKAGE.Messages.getString("MessagesControl.SeverityError"); //$NON-NLS-1$
		}
		if (message.isWarning()) {
			return PACKAGE.Messages.getString("MessagesControl.SeverityWarning"); //$NON-NLS-1$
		}
		return PACKAGE.Messages.getString("MessagesControl.SeverityInfo"); //$NON-NLS-1$
	}

	public void setMessages(List<IValidationMessage> messages) {
		// Rows are cleared before filling, so each call replaces the list and null simply empties
		// the table.
		table.removeAll();
		if (messages != null) {
			// One default date and time formatter, created per call, formats the timestamps of the
			// whole list.
			DateFormat format = DateFormat.getDateTimeInstance();
			for (IValidationMessage message : messages) {
				TableItem item = new TableItem(table, SWT.NONE);
				// A missing text or timestamp shows as an empty cell, because SWT rejects null
				// item texts.
				item.setText(new String[] { getSeverityLabel(message), message.getText() == null ? "" : message.getText(), //$NON-NLS-1$
						message.getTimestamp() == null ? "" : format.format(message.getTimestamp()) }); //$NON-NLS-1$
			}
		}
		// The columns are packed after every fill so their widths fit the new rows.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}
}
