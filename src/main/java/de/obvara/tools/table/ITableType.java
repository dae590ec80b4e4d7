package de.obvara.tools.table;

import java.util.List;

/**
 * The type of the records of a table: its columns.
 */
public interface ITableType {

	/**
	 * Creates a record whose getType() is this type.
	 */
	public ITableRecord createRecord();

	public List<ITableColumn> getColumns();

	public String getId();

}
