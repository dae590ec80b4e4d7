/*
 * Names a column. Equality and hash go by the name alone, so it equals any ITableColumn that has
 * the same name.
 */
package de.obvara.tools.table;

/**
 * The standard {@link ITableColumn}.
 */
public class TableColumn implements ITableColumn {

	private final String name;

	public TableColumn(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		// The name must not be null, or equals and hashCode throw.
		return obj instanceof ITableColumn && name.equals(((ITableColumn) obj).getName());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
