package com.rentatix.security.certstore;

import com.rentatix.security.certstore.storage.file.CertificateGroupNode;

/**
 * Finds the {@link ICertificateNodeFactory} creating nodes that fit into a container: the
 * container itself, the custom library behind the library root, or the nearest ancestor that is a
 * factory.
 */
public class CertificateNodeFactory {

	/**
	 * The factory for new children of <code>target</code>; the file based group factory when the
	 * storage offers none.
	 */
	public static ICertificateNodeFactory get(ICertificateNode target) {
		// Walks from target up through its parents. The first factory found, or the custom library
		// behind the library root, wins.
		ICertificateNode current = target;
		while (current != null) {
			if (current instanceof ICertificateNodeFactory) {
				return (ICertificateNodeFactory) current;
			}
			if (current instanceof CertificateLibraryNode) {
				IMutableCertificateContainerNode library = ((CertificateLibraryNode) current).getCustomLibrary();
				if (library instanceof ICertificateNodeFactory) {
					return (ICertificateNodeFactory) library;
				}
			}
			current = current.getParent();
		}
		// A fresh file-based group node is returned on every call when no factory is found.
		return new CertificateGroupNode();
	}

	private CertificateNodeFactory() {
	}
}
