package de.obvara.swt.viewer.common;

import org.eclipse.swt.widgets.Composite;

/**
 * A viewer for simple non nested lists of objects.
 * 
 */
public class ObjectListViewer<T> extends AbstractObjectListViewer<T> {

	/**
	 * Create a new viewer
	 * 
	 * @param parent
	 * @param style
	 */
	public ObjectListViewer(Composite parent, int style) {
		// Passes the style straight to the list viewer base.
		super(parent, style);
	}

	/**
	 * Create a new viewer
	 * 
	 * @param parent
	 * @param style
	 * @param viewerStyle
	 */
	public ObjectListViewer(Composite parent, int style, int viewerStyle) {
		// The extra viewerStyle is handed to the base for the inner viewer.
		super(parent, style, viewerStyle);
	}

}
