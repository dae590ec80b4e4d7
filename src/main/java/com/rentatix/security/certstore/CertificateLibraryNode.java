package com.rentatix.security.certstore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The root of the certificate library as shown in the certificate store: the children of the
 * custom (editable) library followed by the nodes of the installed
 * {@link CommonCertificateNodeProvider}s. Changes go to the custom library.
 */
public class CertificateLibraryNode extends CommonCertificateContainerNode implements
		IMutableCertificateContainerNode {

	public CertificateLibraryNode() {
		super();
		setName(PACKAGE.Messages.getString("CertificateLibraryNode.Name")); //$NON-NLS-1$
	}

	@Override
	public void addChild(ICertificateNode node) {
		addChild(node, -1);
	}

	@Override
	public void addChild(ICertificateNode node, int index) {
		// Adding needs the custom library; without one this throws instead of dropping the node.
		IMutableCertificateContainerNode library = getCustomLibrary();
		if (library == null) {
			throw new UnsupportedOperationException("no custom certificate library"); //$NON-NLS-1$
		}
		library.addChild(node, index);
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		// Custom library children come first, then each provider's nodes in lookup order.
		List<ICertificateNode> result = new ArrayList<ICertificateNode>();
		IMutableCertificateContainerNode library = getCustomLibrary();
		if (library != null) {
			result.addAll(library.getChildren());
		}
		for (CommonCertificateNodeProvider provider : CertificateNodeTools.getCertificateNodeProviders()) {
			try {
				result.addAll(provider.getCertificateNodes());
			} catch (RuntimeException e) {
				PACKAGE.Log.warn("certificate node provider {} failed", provider, e); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * All instances compare equal, and hashCode returns the class hash to match.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CertificateLibraryNode;
	}

	/**
	 * The editable part of the library, <code>null</code> when no storage is available.
	 */
	public IMutableCertificateContainerNode getCustomLibrary() {
		return CertificateStoreEnvironment.get().getCustomLibrary();
	}

	@Override
	public int getIndex(ICertificateNode child) {
		IMutableCertificateContainerNode library = getCustomLibrary();
		// Returns -1 when no custom library is available.
		return library == null ? -1 : library.getIndex(child);
	}

	@Override
	public int hashCode() {
		return CertificateLibraryNode.class.hashCode();
	}

	/**
	 * Immutable whenever no custom library is available, even if providers contribute nodes.
	 */
	@Override
	public boolean isImmutable() {
		return getCustomLibrary() == null || getCustomLibrary().isImmutable();
	}

	/**
	 * Without a custom library, remove and sort do nothing, unlike addChild.
	 */
	@Override
	public void removeChild(ICertificateNode child) {
		IMutableCertificateContainerNode library = getCustomLibrary();
		if (library != null) {
			library.removeChild(child);
		}
	}

	@Override
	public void sort(Comparator<ICertificateNode> comparator) {
		IMutableCertificateContainerNode library = getCustomLibrary();
		if (library != null) {
			library.sort(comparator);
		}
	}
}
