/*
 * A table type with an id and an ordered list of columns without duplicates. Its records keep
 * values in a HashMap keyed by column name. The column list is guarded by the instance lock and
 * handed out as a copy, so callers can iterate while columns change.
 */
package de.obvara.tools.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table type with a modifiable list of columns, creating map based records.
 */
public class TableType implements ITableType {

	/**
	 * A record of a {@link TableType}.
	 */
	public static class Record implements ITableRecord {

		private final ITableType type;

		private final Map<String, Object> values = new HashMap<>();

		public Record(ITableType type) {
			this.type = type;
		}

		@Override
		public synchronized Object get(String key, Object defaultValue) {
			Object value = values.get(key);
			return value == null ? defaultValue : value;
		}

		@Override
		public ITableType getType() {
			return type;
		}

		@Override
		public synchronized void put(String key, Object value) {
			values.put(key, value);
		}

		@Override
		public synchronized String toString() {
			return values.toString();
		}
	}

	private final String id;

	private final List<ITableColumn> columns = new ArrayList<>();

	public TableType(String id) {
		this.id = id;
	}

	public synchronized void addColumn(ITableColumn column) {
		// A column is kept once, by equals, at the position where it was first added.
		if (!columns.contains(column)) {
			columns.add(column);
		}
	}

	@Override
	public ITableRecord createRecord() {
		// Each record refers back to this type, so columns added later show through the record's
		// getType.
		return new Record(this);
	}

	@Override
	public synchronized List<ITableColumn> getColumns() {
		return new ArrayList<>(columns);
	}

	@Override
	public String getId() {
		return id;
	}

	public synchronized void removeColumn(ITableColumn column) {
		columns.remove(column);
	}
}
