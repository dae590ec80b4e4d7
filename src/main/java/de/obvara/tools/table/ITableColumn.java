package de.obvara.tools.table;

/**
 * A column of a table type.
 */
public interface ITableColumn {

	/**
	 * Records hold this column's value under this name.
	 */
	public String getName();

}
