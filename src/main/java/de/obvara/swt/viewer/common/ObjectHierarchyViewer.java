package de.obvara.swt.viewer.common;

import org.eclipse.swt.widgets.Composite;

/**
 * A viewer for hierarchical data. Typically implemented as a tree based viewer.
 * 
 */
public class ObjectHierarchyViewer<T> extends AbstractObjectHierarchyViewer<T> {

	/**
	 * Create a new viewer
	 * 
	 * @param parent
	 * @param style
	 */
	public ObjectHierarchyViewer(Composite parent, int style) {
		// Passes the style straight to the hierarchy viewer base.
		super(parent, style);
	}

	/**
	 * Create a new viewer
	 * 
	 * @param parent
	 * @param style
	 * @param viewerStyle
	 */
	public ObjectHierarchyViewer(Composite parent, int style, int viewerStyle) {
		// The extra viewerStyle is handed to the base for the inner viewer.
		super(parent, style, viewerStyle);
	}

}
