package de.obvara.tools.table;

/**
 * A record of a table: values by column name.
 */
public interface ITableRecord {

	/**
	 * Returns defaultValue where the record holds no value for key.
	 */
	public Object get(String key, Object defaultValue);

	public ITableType getType();

	public void put(String key, Object value);

}
