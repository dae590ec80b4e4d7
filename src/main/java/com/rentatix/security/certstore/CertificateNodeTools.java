package com.rentatix.security.certstore;

import de.obvara.security.virtualkeystore.ICertificateSupport;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.bean.BeanContainer;

import java.util.List;

/**
 * Helpers for certificate library nodes.
 */
public class CertificateNodeTools {

	/**
	 * The trust flag and properties behind <code>node</code> (its key store entry), or
	 * <code>null</code>.
	 */
	public static ICertificateSupport getCertificateSupport(ICertificateNode node) {
		// A node that implements ICertificateSupport is used directly; otherwise the adapter
		// lookup decides, defaulting to null.
		if (node == null) {
			return null;
		}
		if (node instanceof ICertificateSupport) {
			return (ICertificateSupport) node;
		}
		return AdapterTools.getAdapter(node, ICertificateSupport.class, null);
	}

	/**
	 * The node providers installed as beans.
	 */
	public static List<CommonCertificateNodeProvider> getCertificateNodeProviders() {
		// Beans are looked up under the provider class's simple name.
		return BeanContainer.get().lookupBeans(CommonCertificateNodeProvider.class.getSimpleName(),
				CommonCertificateNodeProvider.class);
	}

	/**
	 * <code>true</code> if the certificate behind <code>node</code> is marked trusted.
	 */
	public static boolean isTrusted(ICertificateNode node) {
		ICertificateSupport support = getCertificateSupport(node);
		// A node without certificate support counts as not trusted.
		return support != null && support.isTrusted();
	}

	private CertificateNodeTools() {
	}
}
