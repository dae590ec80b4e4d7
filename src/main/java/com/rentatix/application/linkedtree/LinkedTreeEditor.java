/*
 * Shows a tree of linked nodes in a JFace TreeViewer built by createComponent, and takes the
 * children of every node from getChildren: a folder gives its nodes, and a file item on a
 * directory gives the directory's files as new items. The root field is the viewer input, and
 * setRoot swaps it and feeds the viewer again. Opening a non-directory item leads to openChecked,
 * and the context menu is rebuilt from the contributions each time it shows, such as the actions
 * of WDLinkedTreeContext. refresh and setSelection do nothing before createComponent has run or
 * after the control is disposed.
 */
package com.rentatix.application.linkedtree;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.processor.IndependentViewer;
import com.rentatix.claptz.common.ui.EmptySelection;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.linkednode.LinkedFolder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * A view of a tree of links (folders and items pointing to files): the folders of the tree and,
 * for items pointing to directories, the files in them (as far as {@link #getFileFilter()}
 * accepts them). Opening an item hands it to {@link #openChecked(ILinkedItem)}.
 */
public abstract class LinkedTreeEditor extends IndependentViewer implements ISelectionSupport {

	/**
	 * Never null, since setRoot replaces null with an empty folder; getRoot and setRoot guard it
	 * with the instance lock.
	 */
	private ILinkedFolder root = new LinkedFolder();

	/**
	 * Null until createComponent runs; other methods check for null and for a disposed control
	 * before touching it.
	 */
	private TreeViewer treeViewer;

	protected LinkedTreeEditor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicActivate() {
		super.basicActivate();
		if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
			treeViewer.getControl().setFocus();
		}
	}

	/**
	 * The children shown for a node: a folder's nodes; for an item on a directory (where
	 * physical nodes are handled) the accepted files in it.
	 */
	protected Object[] getChildren(Object element) {
		if (element instanceof ILinkedFolder) {
			return ((ILinkedFolder) element).getNodes().toArray();
		}
		// Directory contents are listed only when isHandlePhysical accepts the item; otherwise a
		// file item shows no children.
		if (element instanceof FileLinkedItem && isHandlePhysical((ILinkedNode) element)) {
			File dir = ((FileLinkedItem) element).getFile();
			if (dir != null && dir.isDirectory()) {
				// With the default null filter listFiles accepts every file; it returns null when
				// the directory cannot be read, which gives no children.
				File[] files = dir.listFiles(getFileFilter());
				if (files == null) {
					return new Object[0];
				}
				// Sorted by File's natural order, the abstract pathname, so a.txt comes before
				// b.txt.
				Arrays.sort(files);
				List<Object> result = new ArrayList<Object>();
				for (File file : files) {
					// New items are built on every call, so each expand, hasChildren check and
					// refresh lists the directory again and yields new objects.
					FileLinkedItem child = new FileLinkedItem();
					child.setTarget(file);
					// These items have no parent, so the content provider's getParent yields null
					// for them and WDLinkedTreeContext leaves delete disabled on them.
					child.setParent(null);
					result.add(child);
				}
				return result.toArray();
			}
		}
		return new Object[0];
	}

	@Override
	public void createComponent(IComponent parent) {
		Composite composite = (Composite) parent.getImpl();
		// MULTI allows several selected rows, though getSelection reports only the first.
		treeViewer = new TreeViewer(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeViewer.setContentProvider(new ITreeContentProvider() {
			public void dispose() {
				// nothing
			}

			public Object[] getChildren(Object parentElement) {
				return LinkedTreeEditor.this.getChildren(parentElement);
			}

			public Object[] getElements(Object inputElement) {
				// The root folder is the input, so its own nodes form the top level.
				return LinkedTreeEditor.this.getChildren(inputElement);
			}

			public Object getParent(Object element) {
				return element instanceof ILinkedNode ? ((ILinkedNode) element).getParent() : null;
			}

			public boolean hasChildren(Object element) {
				return LinkedTreeEditor.this.getChildren(element).length > 0;
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// nothing
			}
		});
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof ILinkedNode ? ((ILinkedNode) element).getLabel() : String.valueOf(element);
			}
		});
		treeViewer.addOpenListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof ILinkedItem) {
				File file = element instanceof FileLinkedItem ? ((FileLinkedItem) element).getFile() : null;
				// Directory items are not handed to openChecked; an item on a plain file, or an
				// item that is not a FileLinkedItem, is.
				if (file == null || !file.isDirectory()) {
					openChecked((ILinkedItem) element);
				}
			}
		});
		Menu menu = new Menu(treeViewer.getControl());
		menu.addListener(SWT.Show, event -> {
			// Old entries are disposed and the menu is rebuilt for the selection at the moment it
			// opens, so the enabled actions match the clicked node.
			for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
				item.dispose();
			}
			WidgetContributionTools.customizeMenu(menu, LinkedTreeEditor.this, getSelection());
		});
		treeViewer.getControl().setMenu(menu);
		WidgetContributionTools.customizeShortcuts(treeViewer.getControl(), this, null);
		// The input is set after the providers, so the first fill already goes through
		// getChildren.
		treeViewer.setInput(root);
		setComponent(new SWTComponent(treeViewer.getControl()));
	}

	/**
	 * The files shown in directories; all by default.
	 */
	public FileFilter getFileFilter() {
		// Null makes File.listFiles accept every file; subclasses return a filter to narrow the
		// listing.
		return null;
	}

	public synchronized ILinkedFolder getRoot() {
		return root;
	}

	public ISelection getSelection() {
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return new EmptySelection();
		}
		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		if (selection.isEmpty()) {
			return new EmptySelection();
		}
		// Only the first element is passed on, even when several rows are selected.
		return new SingleObjectSelection(selection.getFirstElement());
	}

	/**
	 * Whether the files of items on directories are shown.
	 */
	protected boolean isHandlePhysical(ILinkedNode linkedNode) {
		return FileLinkedItem.isPhysical(linkedNode);
	}

	/**
	 * Opens the item (a file); nothing by default.
	 */
	protected void openChecked(ILinkedItem linkedItem) {
		// nothing by default
	}

	/**
	 * Shows the tree again (after nodes changed).
	 */
	public void refresh() {
		if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
			// The refresh runs later on the UI thread; the second disposed check covers a control
			// that closes before the task runs.
			treeViewer.getControl().getDisplay().asyncExec(() -> {
				if (!treeViewer.getControl().isDisposed()) {
					treeViewer.refresh();
				}
			});
		}
	}

	/**
	 * Selects the node (the first element of the selection) in the tree.
	 */
	public void setSelection(ISelection selection) {
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return;
		}
		Object element = selection == null ? null : selection.getFirstElement();
		// A null or empty selection clears the tree selection; true reveals the element by
		// scrolling and expanding to it.
		treeViewer.setSelection(element == null ? org.eclipse.jface.viewers.StructuredSelection.EMPTY
				: new org.eclipse.jface.viewers.StructuredSelection(element), true);
	}

	public void setRoot(ILinkedFolder root) {
		synchronized (this) {
			// Null becomes an empty folder, so the viewer input and getChildren always get a
			// folder.
			this.root = root == null ? new LinkedFolder() : root;
		}
		if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
			// Setting the input rebuilds the viewer from the new root; before createComponent the
			// root is picked up there instead.
			treeViewer.setInput(this.root);
		}
	}
}
