/*
 * A resizable JFace dialog showing a state node tree on the left and, on the right, the control of
 * the selected node. The tree content provider asks nodes for their children on demand, and the
 * selection listener disposes the previous detail control before the new node builds its own into
 * detailArea, so at most one detail control exists at a time. At the end of createDialogArea the
 * root is selected, which fills the detail pane before the dialog is shown.
 */
package com.rentatix.security.app.validation.details;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a validation details tree: the nodes on the left, the selected node's control on the
 * right.
 */
public class StateDialog extends Dialog {

	private IStateControl currentControl;

	private Composite detailArea;

	private final IStateNode root;

	private String title;

	/**
	 * @param modal
	 *            <code>false</code> to let the user go on working while the dialog is open
	 */
	public StateDialog(Shell parentShell, IStateNode root, boolean modal) {
		super(parentShell);
		this.root = root;
		// Starts from the dialog's default shell style and adds resize and maximize.
		int style = getShellStyle() | SWT.RESIZE | SWT.MAX;
		if (!modal) {
			// For a modeless dialog the application modal bit is cleared and open() returns at
			// once instead of waiting for the dialog to close.
			style = (style & ~SWT.APPLICATION_MODAL) | SWT.MODELESS;
			setBlockOnOpen(false);
		}
		setShellStyle(style);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// A title set before the shell existed is used here; without one the root's label is the
		// title.
		newShell.setText(title == null ? root.getLabel() : title);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The single button uses the OK id with a close label, so closing reports OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		SashForm sash = new SashForm(area, SWT.HORIZONTAL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Hints of 750 by 450 pixels set the initial size of the tree and detail area together.
		data.widthHint = 750;
		data.heightHint = 450;
		sash.setLayoutData(data);
		TreeViewer viewer = new TreeViewer(sash, SWT.SINGLE | SWT.BORDER);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getChildren(Object parentElement) {
				// Children are fetched fresh on each call, and every element is cast to
				// IStateNode.
				return ((IStateNode) parentElement).getChildren().toArray();
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The root is the single top element, whatever input object is set.
				return new Object[] { root };
			}

			@Override
			public Object getParent(Object element) {
				// Parents are not tracked; the tree is only walked downward from the root.
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// hasChildren builds the whole child list just to test whether it is empty.
				return !((IStateNode) element).getChildren().isEmpty();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IStateNode node = (IStateNode) element;
				return node.getLabel() + " - " + node.getPrimaryMessage(); //$NON-NLS-1$
			}
		});
		detailArea = new Composite(sash, SWT.NONE);
		detailArea.setLayout(new FillLayout());
		// The tree gets two fifths of the width and the detail pane three fifths.
		sash.setWeights(new int[] { 2, 3 });
		// An empty selection yields null, which clears the detail pane.
		viewer.addSelectionChangedListener(e -> {
			Object selected = ((IStructuredSelection) e.getSelection()).getFirstElement();
			showNode((IStateNode) selected);
		});
		viewer.setInput(root);
		// Level 2 expands the root so its direct children are visible.
		viewer.expandToLevel(2);
		// Setting the selection fires the listener above, so the root's control is shown from the
		// start.
		viewer.setSelection(new StructuredSelection(root));
		return area;
	}

	public IStateNode getRoot() {
		return root;
	}

	public void setTitle(String title) {
		this.title = title;
		// Before the shell exists the title is only stored for configureShell; afterwards it is
		// applied at once.
		if (getShell() != null && !getShell().isDisposed()) {
			getShell().setText(title);
		}
	}

	protected void showNode(IStateNode node) {
		if (currentControl != null) {
			// The old control is disposed before the new one is created so that controls do not
			// pile up in detailArea.
			currentControl.dispose();
			currentControl = null;
		}
		if (node != null) {
			currentControl = node.createControl(detailArea);
		}
		// Lays out detailArea and all its descendants so the newly created control gets its size.
		detailArea.layout(true, true);
	}
}
