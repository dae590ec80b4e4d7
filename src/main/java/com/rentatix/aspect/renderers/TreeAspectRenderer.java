/*
 * Base renderer that shows any content in a JFace tree. Subclasses must assign viewContentProvider
 * and viewLabelProvider before createComponent runs, because createComponent installs them on the
 * TreeViewer only once. setContent stores the object, and update feeds it to the viewer once the
 * component exists.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public abstract class TreeAspectRenderer extends AspectRenderer implements
		IMenuCustomizer {

	private Object contentObject;

	/**
	 * Package-visible so subclasses in this package can attach listeners and read the display and
	 * selection.
	 */
	Tree tree;
	TreeViewer treeViewer;

	protected ITreeContentProvider viewContentProvider;
	protected IBaseLabelProvider viewLabelProvider;

	/**
	 * Create a tree widget for rendering the content
	 */
	@Override
	public void createComponent(IComponent parentComponent) {
		Composite parent = (Composite) parentComponent.getImpl();

		tree = new Tree(parent, SWT.BORDER | SWT.V_SCROLL);

		GridData treeConfiguration = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		tree.setLayoutData(treeConfiguration);

		treeViewer = new TreeViewer(tree);

		treeViewer.setContentProvider(viewContentProvider);
		treeViewer.setLabelProvider(viewLabelProvider);

		// Passes this renderer, which implements IMenuCustomizer, as the customizer for the tree's
		// popup menu.
		SWTStageTools.createDynamicPopupMenu(tree, this);

		setComponent(new SWTComponent(tree));

		update();
	}

	@Override
	public void setContent(Object content) {
		this.contentObject = content;
		update();
	}

	/**
	 * Update the content of the rendering inside of the SWT composite.
	 * 
	 */
	protected void update() {
		if (getComponent() == null) {
			return;
		}
		treeViewer.setInput(contentObject);
	}
}
