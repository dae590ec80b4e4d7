package de.obvara.swt.viewer.common;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The base of the viewers showing hierarchical data in a tree: the value is the tree's input,
 * its structure given by the content provider.
 * 
 * @param <T>
 *            the type of the value (the root of the hierarchy)
 */
public abstract class AbstractObjectHierarchyViewer<T> extends Viewer<T> {

	private TreeViewer treeViewer;

	private int viewerStyle;

	protected AbstractObjectHierarchyViewer(Composite parent, int style) {
		// Single selection with a border by default. The style is passed as the first init
		// argument and read in initMemberVariables.
		super(parent, style, Integer.valueOf(SWT.SINGLE | SWT.BORDER));
	}

	protected AbstractObjectHierarchyViewer(Composite parent, int style, int viewerStyle) {
		super(parent, style, Integer.valueOf(viewerStyle));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// JFace needs a content provider before it takes an input, so the value is pushed only
		// after setContentProvider.
		if (treeViewer.getContentProvider() != null) {
			treeViewer.setInput(basicGetValue());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		treeViewer = new TreeViewer(parent, style | viewerStyle);
		return treeViewer.getControl();
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	@Override
	protected void initMemberVariables(Object... initArgs) {
		super.initMemberVariables(initArgs);
		// Only an Integer first argument sets the style; otherwise viewerStyle stays 0.
		if (initArgs.length > 0 && initArgs[0] instanceof Integer) {
			viewerStyle = ((Integer) initArgs[0]).intValue();
		}
	}

	/**
	 * Refresh the tree from the hierarchy.
	 */
	public void refresh() {
		treeViewer.refresh();
	}

	public void setContentProvider(ITreeContentProvider provider) {
		treeViewer.setContentProvider(provider);
		// Pushes the current value now that the tree can take it.
		updateView();
	}

	public void setLabelProvider(IBaseLabelProvider provider) {
		treeViewer.setLabelProvider(provider);
	}
}
