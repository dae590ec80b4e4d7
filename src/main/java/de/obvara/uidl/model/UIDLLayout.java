/*
 * Plain bean holding three layout strings for a container, named container, rows and columns;
 * values are stored as given and default to null.
 */
package de.obvara.uidl.model;

public class UIDLLayout {
	private String container;

	private String rows;

	private String columns;

	public UIDLLayout() {
		super();
	}

	public String getColumns() {
		return columns;
	}

	public String getContainer() {
		return container;
	}

	public String getRows() {
		return rows;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

}
