/*
 * Shows a CompositeStatement as a tree whose top nodes are its child statements, each expandable
 * into its own children. The constructor fills the viewContentProvider and viewLabelProvider
 * fields inherited from TreeAspectRenderer. Labels come from IPresentationSupport when the element
 * offers it. The context menu gets one item for each action that StatementTools reports for the
 * first selected statement.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.action.IAction;
import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.assessment.StatementTools;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Menu;

public class CompositeStatementAspectRenderer extends TreeAspectRenderer {

	public CompositeStatementAspectRenderer() {
		super();
		viewContentProvider = new ITreeContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				// The cast has no check, so every tree node must be an IStatement. A null child
				// list is shown as a leaf instead of failing.
				IStatement s = (IStatement) parentElement;
				if (s.getChildren() == null) {
					return new Object[0];
				}
				return s.getChildren().toArray();
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The composite itself is not a node; only its children form the first level.
				return ((CompositeStatement) inputElement).getChildren()
						.toArray();
			}

			@Override
			public Object getParent(Object element) {
				// Anything that is not a statement is reported as having no parent, which JFace
				// treats as a root.
				if (element instanceof IStatement) {
					return ((IStatement) element).getParent();
				}
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				IStatement s = (IStatement) element;
				// Null and empty child lists both count as leaves, which matches getChildren, so
				// no node shows an expand arrow that yields nothing.
				return s.getChildren() != null && !s.getChildren().isEmpty();
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

		};
		viewLabelProvider = new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IPresentationSupport) {
					return ((IPresentationSupport) element).getLabel();
				}
				// The fallback text is String.valueOf, so a null element shows as "null".
				return String.valueOf(element);
			}
		};
	}

	public void customizeMenu(Menu menu) {
		IStatement selection = getSelection();
		// If nothing is selected, or the first selected item is not a statement, the menu is left
		// unchanged.
		if (selection == null) {
			return;
		}
		// The double cast through a raw List lets the result be iterated as actions; every element
		// is assumed to be an IAction.
		List<IAction> actions = (List<IAction>) (List) StatementTools.getAllActions(selection);
		Iterator<IAction> it = actions.iterator();
		while (it.hasNext()) {
			IAction action = it.next();
			SWTStageTools.createMenuItem(menu, action);
		}
	}

	protected IStatement getSelection() {
		// Only the first element of a multi-selection is used.
		Object first = ((IStructuredSelection) treeViewer.getSelection())
				.getFirstElement();
		if (first instanceof IStatement) {
			return (IStatement) first;
		}
		return null;
	}

}
