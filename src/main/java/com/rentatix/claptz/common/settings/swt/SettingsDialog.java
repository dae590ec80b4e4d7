package com.rentatix.claptz.common.settings.swt;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.SettingsContext;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog showing the pages of a settings context (properties or preferences) in a tree;
 * each page is a node with the page's id (its class name). The pages of a page's child context
 * are shown below it, or in its place for pages that inline their children.
 */
public class SettingsDialog extends PreferenceDialog {

	private final ISettingsContext context;

	private final String title;

	private boolean expandAll;

	public SettingsDialog(Shell parentShell, ISettingsContext context, String title) {
		// Each dialog has its own manager, so nodes are never shared.
		super(parentShell, new PreferenceManager());
		this.context = context;
		this.title = title;
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Registered before the pages are added, so child contexts created meanwhile inherit the
		// dialog.
		if (context instanceof SettingsContext) {
			((SettingsContext) context).setSettingsContainer(this);
		}
		// The tree is built here; pages added to the context later are not shown.
		addPages(null, context);
	}

	protected void addPages(PreferenceNode parent, ISettingsContext pageContext) {
		String selectedId = null;
		for (Object page : pageContext.getPages()) {
			if (!(page instanceof CommonPropertiesPage)) {
				continue;
			}
			CommonPropertiesPage<?> propertiesPage = (CommonPropertiesPage<?>) page;
			// A page that already has a context keeps it.
			if (propertiesPage.getSettingsContext() == null) {
				propertiesPage.setSettingsContext(pageContext);
			}
			ISettingsContext childContext = propertiesPage.getChildContext();
			if (childContext != null && propertiesPage.isInlineChildren()) {
				// An inlining page gets no node; its children take its place at the same level.
				addPages(parent, childContext);
				continue;
			}
			// Set before the adapter is created, because the adapter takes its title once in its
			// constructor.
			if (propertiesPage.getTitle() == null) {
				propertiesPage.setTitle(propertiesPage.getLabel());
			}
			PreferenceNode node = new PreferenceNode(nodeId(propertiesPage), propertiesPage.getPreferencePage());
			if (parent == null) {
				getPreferenceManager().addToRoot(node);
			} else {
				parent.add(node);
			}
			// The first default page of each context is selected. Since child contexts are added
			// later, a default among them replaces the parent's selection.
			if (propertiesPage.isDefault() && selectedId == null) {
				selectedId = node.getId();
				setSelectedNode(selectedId);
			}
			if (childContext != null) {
				addPages(node, childContext);
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	public void create() {
		super.create();
		// Takes effect only if set before the dialog is created.
		if (expandAll && getTreeViewer() != null) {
			getTreeViewer().expandAll();
		}
	}

	public ISettingsContext getContext() {
		return context;
	}

	protected String nodeId(CommonPropertiesPage<?> page) {
		String id = page.getClass().getName();
		// A second page of the same class gets "#" and its identity hash appended.
		if (find(id) != null) {
			id = id + "#" + System.identityHashCode(page); //$NON-NLS-1$
		}
		return id;
	}

	protected IPreferenceNode find(String id) {
		// Pre-order covers nested nodes too.
		List<IPreferenceNode> nodes = getPreferenceManager().getElements(PreferenceManager.PRE_ORDER);
		for (IPreferenceNode node : nodes) {
			if (node.getId().equals(id)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * <code>true</code> if the dialog has any page.
	 */
	public boolean hasPages() {
		return !getPreferenceManager().getElements(PreferenceManager.PRE_ORDER).isEmpty();
	}

	/**
	 * Show the page <code>id</code> (a page class name); before the dialog is open it becomes the
	 * page shown first.
	 */
	public void selectPage(String id) {
		IPreferenceNode node = find(id);
		if (node == null) {
			return;
		}
		// Before the tree exists, the id is stored as the page selected first.
		if (getTreeViewer() == null || getTreeViewer().getControl().isDisposed()) {
			setSelectedNode(id);
		} else {
			getTreeViewer().setSelection(new StructuredSelection(node), true);
		}
	}

	public void setExpandAll(boolean expandAll) {
		this.expandAll = expandAll;
	}

	/**
	 * Show the current values of the objects again (after they changed).
	 */
	public void updatePages() {
		for (IPreferenceNode node : getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
			// This refreshes even pages already shown, since updateView ignores the first-showing
			// flag.
			if (node.getPage() instanceof CommonPropertiesPage.Adapter) {
				((CommonPropertiesPage.Adapter) node.getPage()).getPage().updateView();
			}
		}
	}

}
