/*
 * Shows the certificate store as a modal dialog: a tree of the library on the left and, on the
 * right, the control of the selected node. Opening the dialog first opens the store session, and a
 * finally block closes it however the dialog ends. The current node control saves its edits before
 * it is replaced or the dialog closes. Import and new-folder buttons act on the folder getFolder
 * derives from the selection, then refresh and reselect in the tree.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the certificate store dialog: the certificate library as a tree, the control of the
 * selected node beside it, and the import of certificate files into the selected folder (the
 * library's own storage when no folder is selected) or into a new folder.
 */
public class CertificateStoreAction extends Action {

	/**
	 * The certificate store dialog; the store is open for editing while it is shown.
	 */
	public static class CertificateStoreDialog extends Dialog {

		/**
		 * Client button ids, above the ids JFace reserves, routed by buttonPressed.
		 */
		private static final int ID_IMPORT = IDialogConstants.CLIENT_ID + 1;

		private static final int ID_NEWFOLDER = IDialogConstants.CLIENT_ID + 2;

		private ICertificateControl control;

		private Composite detail;

		private CertificateLibraryControl tree;

		public CertificateStoreDialog(Shell parentShell) {
			super(parentShell);
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == ID_IMPORT) {
				// The tree is refreshed even if nothing was imported; new nodes are selected and
				// revealed.
				List<ICertificateNode> nodes = CertificateStoreUtil.importCertificate(getFolder());
				tree.getViewer().refresh();
				if (nodes != null && !nodes.isEmpty()) {
					tree.getViewer().setSelection(new StructuredSelection(nodes), true);
				}
			} else if (buttonId == ID_NEWFOLDER) {
				InputDialog input = new InputDialog(getShell(), Msg.getString("CertificateStoreDialog.NewFolder"), //$NON-NLS-1$
						Msg.getString("CertificateStoreDialog.FolderName"), "", null); //$NON-NLS-1$ //$NON-NLS-2$
				// Whitespace-only names are ignored; the store is saved at once, before the tree
				// is refreshed and the folder selected.
				if (input.open() == Window.OK && input.getValue().trim().length() > 0) {
					IMutableCertificateContainerNode folder = CertificateStoreImplTools.getOrCreateGroup(getFolder(),
							input.getValue().trim());
					CertificateStore.get().save();
					tree.getViewer().refresh();
					tree.getViewer().setSelection(new StructuredSelection(folder), true);
				}
			} else {
				super.buttonPressed(buttonId);
			}
		}

		@Override
		public boolean close() {
			// Saves edits of the shown control before the dialog's widgets are disposed.
			if (control != null) {
				control.save();
			}
			return super.close();
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Msg.getString("CertificateStoreDialog.Title")); //$NON-NLS-1$
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, ID_NEWFOLDER, Msg.getString("CertificateStoreDialog.NewFolder"), false); //$NON-NLS-1$
			createButton(parent, ID_IMPORT, Msg.getString("CertificateStoreDialog.Import"), false); //$NON-NLS-1$
			// Close is the Cancel button; edits are kept by the save calls, not by the return
			// code.
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			SashForm sash = new SashForm(area, SWT.HORIZONTAL);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// The hints give an initial 700 by 400 area, which the sash splits 40 to 60 between
			// tree and detail.
			data.widthHint = 700;
			data.heightHint = 400;
			sash.setLayoutData(data);
			tree = new CertificateLibraryControl(sash, SWT.NONE);
			tree.setInput(CertificateStore.get().getCertificateLibrary());
			detail = new Composite(sash, SWT.NONE);
			detail.setLayout(new FillLayout());
			sash.setWeights(new int[] { 40, 60 });
			tree.addSelectionChangedListener(e -> showNode(tree.getSelectedNode()));
			return area;
		}

		/**
		 * The folder to import into: the selected container, else the container of the
		 * selected entry, else the library.
		 */
		protected IMutableCertificateContainerNode getFolder() {
			ICertificateNode node = tree.getSelectedNode();
			// A selected leaf is replaced by its parent; e.g. a certificate in an immutable folder
			// falls back to the library root.
			if (node != null && !(node instanceof IMutableCertificateContainerNode)) {
				node = node.getParent();
			}
			if (node instanceof IMutableCertificateContainerNode && !node.isImmutable()) {
				return (IMutableCertificateContainerNode) node;
			}
			return CertificateStore.get().getCertificateLibrary();
		}

		@Override
		public int open() {
			// A vetoed session cancels without showing the dialog; otherwise the finally block
			// pairs close with this successful open.
			if (!CertificateStore.get().open()) {
				return CANCEL;
			}
			try {
				return super.open();
			} finally {
				CertificateStore.get().close();
			}
		}

		protected void showNode(ICertificateNode node) {
			if (control != null) {
				// Saves before disposing, while the control's widgets still hold the edits.
				control.save();
				control = null;
			}
			for (Control child : detail.getChildren()) {
				child.dispose();
			}
			if (node != null) {
				// The dialog passes itself as the shell provider for the node's control.
				control = node.createControl(detail, this);
			}
			detail.layout(true, true);
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// Uses the current thread's display if it has one, else the default display.
		Display display = Display.getCurrent() == null ? Display.getDefault() : Display.getCurrent();
		new CertificateStoreDialog(display.getActiveShell()).open();
		return null;
	}
}
