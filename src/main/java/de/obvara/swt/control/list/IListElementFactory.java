/*
 * Builds one list row as a child of parent; data is null for the empty-list row.
 */
package de.obvara.swt.control.list;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IListElementFactory {
	
	public Control createControl(final Composite parent, final Object data);
}
