/*
 * Narrows records to the configured view columns. configure collects column names into the view
 * type, and getChainedType makes the next stage open with that type. process copies just those
 * columns into a new record of the view type. With no view columns both fall back to the incoming
 * type and record, so the stage is transparent.
 */
package de.obvara.tools.table;

import java.util.Iterator;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;

/**
 * Projects records onto the columns of its view type (configured as
 * <code>&lt;column name="..."/&gt;</code> children); without view columns records pass unchanged.
 * 
 * @param <R>
 *            the result of processing a record
 */
public class TableProcessorView<R> extends TableProcessor<R> {

	private final TableType viewType = new TableType("view"); //$NON-NLS-1$

	public TableProcessorView() {
		super();
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		// Children without a name are skipped. A repeated name is added once, because addColumn
		// ignores a column equal to one it already has.
		for (Iterator<IElement> it = config.elementIterator("column"); it.hasNext();) { //$NON-NLS-1$
			String name = it.next().attributeValue("name"); //$NON-NLS-1$
			if (name != null) {
				viewType.addColumn(new TableColumn(name));
			}
		}
	}

	@Override
	protected ITableType getChainedType() {
		return viewType.getColumns().isEmpty() ? getActiveType() : viewType;
	}

	public TableType getViewType() {
		return viewType;
	}

	@Override
	public R process(ITableRecord record) throws TableProcessingException {
		if (viewType.getColumns().isEmpty()) {
			return super.process(record);
		}
		ITableRecord projected = viewType.createRecord();
		for (ITableColumn column : viewType.getColumns()) {
			// A column the source record lacks is put as null in the projection.
			projected.put(column.getName(), record.get(column.getName(), null));
		}
		return super.process(projected);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		for (ITableColumn column : viewType.getColumns()) {
			element.newElement("column").setAttributeValue("name", column.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
