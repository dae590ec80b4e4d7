/*
 * Edits a map of string pairs as a two-column key and value table. A MapRelationHandler lets the
 * list viewer get the map's entries from the viewed value. New rows begin as an empty Entry, and
 * each edit goes through a MapEntryDialog. On OK the dialog returns its result as a fresh Entry
 * and does not change the object it was given.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.MapRelationHandler;
import de.obvara.tools.string.StringTools;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link Viewer} to facilicate the UI management of a <code>java.util.Map<String,
 * String></code>.
 *
 * It allows to add and remove string based attributes.
 *
 */
public class StringMapViewer extends AbstractObjectListViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A mutable pair whose fields are strings. setValue stores String.valueOf(value), so a null
	 * argument is stored as the text null, and it returns the stored string.
	 */
	protected static class Entry implements Map.Entry {

		protected String key;

		protected String value;

		@Override
		public Object getKey() {
			return key;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public Object setValue(Object value) {
			this.value = String.valueOf(value);
			return this.value;
		}
	}

	public StringMapViewer(Composite ctrlParent, int style) {
		super(ctrlParent, style);
	}

	public StringMapViewer(Composite ctrlParent, int style, int styleColumn) {
		super(ctrlParent, style, styleColumn);
	}

	@Override
	protected Object elementCreate() {
		return new Entry();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Object elementEdit(Object object, boolean create) {
		Map.Entry entry = (Map.Entry) object;
		//
		MapEntryDialog dlg = new MapEntryDialog(getControl().getShell());
		dlg.setKey((String) entry.getKey());
		dlg.setValue((String) entry.getValue());
		if (dlg.open() == IDialogConstants.OK_ID) {
			Entry modified = new Entry();
			modified.key = dlg.getKey();
			modified.value = dlg.getValue();
			return modified;
		}
		if (!create) {
			return entry;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected Map getMap() {
		Object value = getValue();
		return (Map) value;
	}

	@Override
	protected void init() {
		super.init();
		//
		setRelationProvider(new MapRelationHandler());
		{
			// Both columns are 100 wide, and each cell shows the entry's key or value after
			// passing it through StringTools.safeString.
			addColumn(Msg.getString("StringMapViewer.KeyColumnLabel", new Object[0]), 100, SWT.NONE)
					.setLabelProvider(new ColumnLabelProvider() {

						@Override
						public String getText(Object element) {
							Map.Entry entry = (Map.Entry) element;
							return StringTools.safeString(entry.getKey());
						}
					});
		}
		//
		{
			addColumn(Msg.getString("StringMapViewer.ValueColumnLabel", new Object[0]), 100, SWT.NONE)
					.setLabelProvider(new ColumnLabelProvider() {

						@Override
						public String getText(Object element) {
							Map.Entry entry = (Map.Entry) element;
							return StringTools.safeString(entry.getValue());
						}
					});
		}
	}
}
