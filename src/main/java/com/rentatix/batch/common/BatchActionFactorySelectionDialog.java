/*
 * Modal dialog that lets the user pick one batch action factory from a tree that groups the
 * registered factories by category. createDialogArea copies the factories from BatchActionOutlet,
 * hands the list to the tree as input and keeps the chosen factory in a field through a selection
 * listener. getFactory returns that choice after the dialog closes, or null when a category or
 * nothing is selected. OK is enabled only while a factory is selected, and opening a factory node
 * confirms the dialog directly.
 */
package com.rentatix.batch.common;

import de.obvara.batch.kernel.BatchActionOutlet;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class BatchActionFactorySelectionDialog extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ListViewer editorList;

	/**
	 * Current choice; it is null whenever the tree selection is not a factory, which also disables
	 * OK.
	 */
	private IBatchActionFactory factory;

	private Tree treeControl;

	private TreeViewer treeViewer;

	public BatchActionFactorySelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg
				.getString("BatchActionFactorySelectionDialog.Title")); //$NON-NLS-1$
		SWTTools.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		// JFace builds the dialog area before the button bar, so the call at the end of
		// createDialogArea finds no OK button yet and this call sets its initial state.
		updateButtons();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new FormLayout());

		ArrayList<IBatchActionFactory> factories = new ArrayList<IBatchActionFactory>(
				BatchActionOutlet.get().getBatchActionFactories());

		treeControl = new Tree(panel, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, -5);
		formData.width = 300;
		formData.height = 300;
		treeControl.setLayoutData(formData);

		treeViewer = new TreeViewer(treeControl);
		treeViewer.setContentProvider(new ITreeContentProvider() {

			// Filled from the viewer input in inputChanged, which setInput triggers. Every element
			// is cast to ICategorySupport, so each factory must implement it.
			private List factories;

			public void dispose() {
			}

			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof ICategory) {
					List result = new ArrayList();
					for (Iterator i = factories.iterator(); i.hasNext();) {
						ICategorySupport factory = (ICategorySupport) i.next();
						// Categories are matched by identity, so a factory only shows under the
						// very category object the root nodes were built from.
						if (factory.getCategory() == parentElement) {
							result.add(factory);
						}
					}
					return result.toArray();
				}
				return new Object[0];
			}

			public Object[] getElements(Object inputElement) {
				// The HashSet drops duplicate categories, making each category exactly one root
				// node; root order therefore follows the set, not the factory list.
				Set result = new HashSet();
				for (Iterator i = factories.iterator(); i.hasNext();) {
					ICategorySupport factory = (ICategorySupport) i.next();
					result.add(factory.getCategory());
				}
				return result.toArray();
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return element instanceof ICategory;
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
				this.factories = (List) newInput;
			}
		});
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Category nodes and factory nodes both go through this cast, so categories must
				// implement IPresentationSupport as well.
				return ((IPresentationSupport) element).getLabel();
			}
		});
		treeViewer.setInput(factories);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				if (selection.getFirstElement() instanceof IBatchActionFactory) {
					BatchActionFactorySelectionDialog.this.factory = (IBatchActionFactory) selection
							.getFirstElement();
				} else {
					BatchActionFactorySelectionDialog.this.factory = null;
				}
				updateButtons();
			}
		});
		treeViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				if (selection.getFirstElement() instanceof IBatchActionFactory) {
					okPressed();
				}

			}
		});

		updateButtons();
		return panel;
	}

	public IBatchActionFactory getFactory() {
		return factory;
	}

	protected void updateButtons() {
		Button button = getButton(IDialogConstants.OK_ID);
		// Before the button bar exists, or after the dialog has closed, there is no usable button
		// to update.
		if ((button == null) || (button.isDisposed())) {
			return;
		}
		button.setEnabled(getFactory() != null);
	}
}
