/*
 * Static helpers that walk a certificate node tree depth first. They find the first node a filter
 * accepts, find a node by certificate and type mask or by id, and collect all certificates in a
 * subtree. Importing delegates to the certificate importer wizard, passing the destination node,
 * name and trust flag as arguments.
 */
package com.rentatix.security.certstore;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.certstore.certs.CertificateImporterWizardFactory;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.yalf.api.Level;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A utility to encapsulate knowledge about a
 * {@link ICertificateContainerNode}.
 * 
 */
class CertificateStoreUtil {
	/**
	 * Bit mask of the key (2), public-key (4) and attribute (8) types returned by
	 * DefaultCertificateNode.getType: 2|4|8 = 14, so type 1 never matches.
	 */
	public static final int NODETYPE_ANYCERTIFICATE = 14;

	public static final int NODETYPE_KEY = 2;

	/**
	 * Pre-order: a node is tested before its children, and the first match in child order wins.
	 * Returns null when nothing matches.
	 */
	static public ICertificateNode findNode(ICertificateNode node,
			ICertificateNodeFilter filter) {
		if (filter.accept(node)) {
			return node;
		}
		if (node instanceof ICertificateContainerNode) {
			for (Iterator it = ((ICertificateContainerNode) node).getChildren()
					.iterator(); it.hasNext();) {
				ICertificateNode cert = findNode((ICertificateNode) it.next(),
						filter);
				if (cert != null) {
					return cert;
				}
			}
		}
		return null;
	}

	static public ICertificateNode findNode(ICertificateNode node,
			final IX509Certificate certificate, final int type) {
		return findNode(node, new ICertificateNodeFilter() {
			public boolean accept(ICertificateNode node) {
				if (node instanceof IX509CertificateNode) {
					IX509CertificateNode certificateNode = (IX509CertificateNode) node;
					// Type is a bit test. With type 14, a node of type 4 gives 4 & 14 = 4 and is
					// compared, while a node of type 1 gives 0 and is skipped.
					if ((certificateNode.getType() & type) != 0) {
						try {
							IX509Certificate candidate = ((IX509CertificateNode) node)
									.getCertificate();
							if (certificate.equals(candidate)) {
								return true;
							} else {
								return false;
							}
						} catch (Exception e) {
							// A certificate that cannot be read counts as no match instead of
							// stopping the search.
							return false;
						}
					}
				}
				return false;
			}
		});
	}

	static public ICertificateNode findNode(ICertificateNode node,
			final String id) {
		return findNode(node, new ICertificateNodeFilter() {
			public boolean accept(ICertificateNode node) {
				return id.equals(node.getId());
			}
		});
	}

	/**
	 * Collects into a set, so a certificate found in several nodes appears once; nodes whose
	 * certificate cannot be read are skipped silently.
	 */
	static public Set<IX509Certificate> getCertificates(ICertificateNode node) {
		Set<IX509Certificate> certs = new HashSet<IX509Certificate>();
		if (node instanceof IX509CertificateNode) {
			try {
				certs.add(((IX509CertificateNode) node).getCertificate());
			} catch (Exception e) {
				// nop
			}
		}
		if (node instanceof ICertificateContainerNode) {
			Collection children = ((ICertificateContainerNode) node)
					.getChildren();
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				ICertificateNode child = (ICertificateNode) iterator.next();
				certs.addAll(getCertificates(child));
			}
		}
		return certs;
	}

	static public List<ICertificateNode> importCertificate(
			IMutableCertificateContainerNode parentNode) {
		// Imports with no preset name and the trusted flag off.
		return importCertificate(parentNode, null, false);
	}

	static public List<ICertificateNode> importCertificate(
			IMutableCertificateContainerNode parentNode, String certName,
			boolean certTrusted) {
		Args args = Args.create();
		args.put("destinationNode", parentNode);
		args.put("nodeName", certName);
		args.put("trusted", certTrusted);
		List<ICertificateNode> nodes = null;
		try {
			nodes = (List<ICertificateNode>) WizardTools
					.processWizardFactoryId(
							CertificateImporterWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// ignore cancelled
		} catch (FunctorException e) {
			PACKAGE.Log.log(Level.SEVERE, "error importing certificates",
					new Object[] { e });
		}
		// Null when the wizard is cancelled or fails (failures are logged as severe); otherwise it
		// is the wizard result cast to a node list.
		return nodes;
	}

}
