/*
 * Wraps a single-selection JFace tree viewer showing the children of a container node, with each
 * level passed through the current filter configuration. The content provider asks the filter
 * about every child as the tree expands, so replacing the configuration refreshes the viewer,
 * while changes to the configuration object itself show only on the next refresh. Selection
 * helpers read the first selected element and, for leaves, its certificate.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509Certificate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree of the certificate library for choosing a certificate, filtered by a
 * {@link FilterConfiguration}.
 */
public class CertificateLibraryControl extends Composite {

	/**
	 * Which nodes the library tree shows.
	 */
	public static class FilterConfiguration {

		private boolean hideEmpty;

		private boolean keysOnly;

		/**
		 * <code>true</code> if <code>node</code> is to be shown.
		 */
		public boolean accept(ICertificateNode node) {
			// Certificate leaves pass unless keysOnly is set, in which case only key entries pass.
			if (node instanceof IX509CertificateNode) {
				return !keysOnly || ((IX509CertificateNode) node).getType() == IX509CertificateNode.TYPE_KEY;
			}
			// With hideEmpty a container is shown only if some descendant passes, checked
			// recursively; e.g. a folder holding only a folder of plain certificates is hidden
			// when keysOnly is also set.
			if (node instanceof ICertificateContainerNode && hideEmpty) {
				for (ICertificateNode child : ((ICertificateContainerNode) node).getChildren()) {
					if (accept(child)) {
						return true;
					}
				}
				return false;
			}
			// Other nodes, and containers while hideEmpty is off, are always shown.
			return true;
		}

		public boolean isHideEmpty() {
			return hideEmpty;
		}

		public boolean isKeysOnly() {
			return keysOnly;
		}

		public void setHideEmpty(boolean hideEmpty) {
			this.hideEmpty = hideEmpty;
		}

		public void setKeysOnly(boolean keysOnly) {
			this.keysOnly = keysOnly;
		}
	}

	private FilterConfiguration filterConfiguration = new FilterConfiguration();

	private final TreeViewer viewer;

	public CertificateLibraryControl(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		viewer = new TreeViewer(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getChildren(Object parentElement) {
				// Leaves have no children; a null input also yields an empty array here.
				if (!(parentElement instanceof ICertificateContainerNode)) {
					return new Object[0];
				}
				List<ICertificateNode> result = new ArrayList<ICertificateNode>();
				for (ICertificateNode child : ((ICertificateContainerNode) parentElement).getChildren()) {
					if (filterConfiguration.accept(child)) {
						result.add(child);
					}
				}
				return result.toArray();
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The root element itself isn't shown, only its filtered children.
				return getChildren(inputElement);
			}

			@Override
			public Object getParent(Object element) {
				return ((ICertificateNode) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				// Every container gets an expand arrow, even if the filter leaves it with no
				// children.
				return element instanceof ICertificateContainerNode;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ICertificateNode) element).getLabel();
			}
		});
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	public FilterConfiguration getFilterConfiguration() {
		return filterConfiguration;
	}

	/**
	 * The certificate of the selected leaf, or <code>null</code>.
	 */
	public IX509Certificate getSelectedCertificate() {
		ICertificateNode node = getSelectedNode();
		if (node instanceof IX509CertificateNode) {
			try {
				return ((IX509CertificateNode) node).getCertificate();
			} catch (Exception e) {
				// A failing certificate read is logged and treated as no selection.
				PACKAGE.Log.warn("cannot read certificate of {}", node.getName(), e); //$NON-NLS-1$
			}
		}
		return null;
	}

	public ICertificateNode getSelectedNode() {
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		return selected instanceof ICertificateNode ? (ICertificateNode) selected : null;
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public void setFilterConfiguration(FilterConfiguration filterConfiguration) {
		// Null restores the default configuration, which shows every node.
		this.filterConfiguration = filterConfiguration == null ? new FilterConfiguration() : filterConfiguration;
		viewer.refresh();
	}

	/**
	 * Show <code>root</code>'s children.
	 */
	public void setInput(ICertificateContainerNode root) {
		viewer.setInput(root);
	}
}
