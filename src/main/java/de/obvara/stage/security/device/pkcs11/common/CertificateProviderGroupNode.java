/*
 * Builds a certificate-store group whose children come from one certificate provider, listing its
 * private-key certificates as key nodes before its certificates without a private key.
 * basicGetChildren runs two filtered lookups through createNodes, which wraps each certificate in
 * a new node flagged with the key and trusted values it is given.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.rentatix.security.certstore.CommonCertificateContainerNode;
import com.rentatix.security.certstore.DefaultCertificateNode;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CertificateProviderGroupNode extends CommonCertificateContainerNode {

	private final ICertificateProvider certificateProvider;

	public CertificateProviderGroupNode(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		// Order matters for display: every key certificate precedes every public one, and each
		// call builds new node objects instead of reusing earlier ones.
		List<ICertificateNode> result = new ArrayList<ICertificateNode>();
		{ // key certs:
			X509CertificateSelector s = new X509CertificateSelector();
			// Boolean.TRUE selects only certificates that have a private key; the block below uses
			// Boolean.FALSE for the rest, so together they cover both cases once.
			s.setHasPrivateKey(Boolean.TRUE);
			// Both groups are created with trusted set to false.
			result.addAll(createNodes(s, true, false));
		}
		{ // public certs
			X509CertificateSelector s = new X509CertificateSelector();
			s.setHasPrivateKey(Boolean.FALSE);
			result.addAll(createNodes(s, false, false));
		}
		return result;
	}

	protected List<ICertificateNode> createNodes(IX509CertificateFilter filter, boolean key, boolean trusted) {
		List<ICertificateNode> result = new ArrayList<ICertificateNode>();
		// The provider returns a raw Iterator, so each element is cast to IX509Certificate below;
		// an empty iterator gives an empty list.
		Iterator certs = getCertificateProvider().lookupCertificates(filter);
		while (certs.hasNext()) {
			IX509Certificate cert = (IX509Certificate) certs.next();
			DefaultCertificateNode node = new DefaultCertificateNode(cert);
			node.setKey(key);
			node.setTrusted(trusted);
			result.add(node);
		}
		return result;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

}
