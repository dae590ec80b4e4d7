/*
 * Shows one certificate provider's certificates as a tree node, split into those that have a
 * private key and those that do not. basicGetChildren runs two selector queries through
 * createNodes, which wraps each certificate found in a DefaultCertificateNode and sets its key and
 * trusted flags. refresh does not rebuild the children here; it hands off to the shared
 * ThalesEnvironment.
 */
package de.obvara.security.device.thales.certificate.ui;

import com.rentatix.security.certstore.CommonCertificateContainerNode;
import com.rentatix.security.certstore.DefaultCertificateNode;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.thales.common.ThalesEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CertificateProviderGroupNode extends CommonCertificateContainerNode {

	/**
	 * Source of every certificate this node lists; it is set once in the constructor.
	 */
	private final ICertificateProvider certificateProvider;

	public CertificateProviderGroupNode(ICertificateProvider certificateProvider) {
		super();
		this.certificateProvider = certificateProvider;
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		// Certificates with a private key come first, so they lead the child list.
		List<ICertificateNode> children = new ArrayList<>();
		{
			X509CertificateSelector selector = new X509CertificateSelector();
			selector.setHasPrivateKey(true);
			// These are marked as holding a key, and never as trusted.
			children.addAll(createNodes(selector, true, false));
		}
		{
			X509CertificateSelector selector = new X509CertificateSelector();
			selector.setHasPrivateKey(false);
			children.addAll(createNodes(selector, false, false));
		}
		return children;
	}

	protected List<ICertificateNode> createNodes(IX509CertificateFilter selector, boolean key, boolean trusted) {
		List<ICertificateNode> children = new ArrayList<>();
		// Nodes are added in the order the provider's iterator yields them; an empty iterator
		// gives an empty list.
		Iterator<IX509Certificate> it = getCertificateProvider().lookupCertificates(selector);
		while (it.hasNext()) {
			IX509Certificate certificate = it.next();
			DefaultCertificateNode node = new DefaultCertificateNode(certificate);
			node.setKey(key);
			node.setTrusted(trusted);
			children.add(node);
		}
		return children;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	@Override
	public void refresh() {
		// Refreshes the shared environment rather than this node's cached children.
		ThalesEnvironment.get().refresh();
	}

}
