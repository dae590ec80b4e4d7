package com.rentatix.security.certstore;

import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * Storing certificates in the certificate library: the entry goes to the active virtual keystore
 * storage, the node into the library tree.
 */
public class CertificateStoreImplTools {

	/**
	 * The child container named <code>name</code> of <code>parent</code>, created when missing.
	 */
	public static IMutableCertificateContainerNode getOrCreateGroup(IMutableCertificateContainerNode parent, String name) {
		for (ICertificateNode child : parent.getChildren()) {
			if (child instanceof IMutableCertificateContainerNode && name.equals(child.getName())) {
				return (IMutableCertificateContainerNode) child;
			}
		}
		IMutableCertificateContainerNode group = CertificateNodeFactory.get(parent).createContainerNode();
		group.setName(name);
		parent.addChild(group);
		return group;
	}

	/**
	 * The container for the "/" separated <code>path</code> below <code>root</code>, created where
	 * missing; empty segments are skipped.
	 */
	public static IMutableCertificateContainerNode getOrCreateGroupPath(IMutableCertificateContainerNode root, String path) {
		IMutableCertificateContainerNode current = root;
		if (StringTools.isEmpty(path)) {
			return current;
		}
		for (String segment : path.split("/")) { //$NON-NLS-1$
			if (segment.trim().length() == 0) {
				continue;
			}
			current = getOrCreateGroup(current, segment.trim());
		}
		return current;
	}

	/**
	 * Import all certificates of the keystore (or certificate file) <code>locator</code> as trusted
	 * certificates into the library group <code>groupPath</code>. Certificates already in that
	 * group are not added again.
	 * 
	 * @return the nodes created
	 */
	public static List<IX509CertificateNode> importAll(ILocator locator, String groupPath) throws IOException,
			GeneralSecurityException {
		List<IX509Certificate> certificates = readCertificates(locator);
		List<IX509CertificateNode> result = new ArrayList<IX509CertificateNode>();
		if (certificates.isEmpty()) {
			return result;
		}
		IMutableCertificateContainerNode library = CertificateStoreEnvironment.get().getCertificateLibrary();
		IMutableCertificateContainerNode group = getOrCreateGroupPath(library, groupPath);
		for (IX509Certificate certificate : certificates) {
			if (CertificateStoreUtil.findNode(group, certificate, CertificateStoreUtil.NODETYPE_ANYCERTIFICATE) != null) {
				continue;
			}
			result.add(importCertificate(group, certificate, null, true));
		}
		CertificateStoreEnvironment.get().save();
		CertificateStoreTools.saveLibrary();
		return result;
	}

	/**
	 * Store <code>certificate</code> and add a node for it to <code>parent</code>.
	 * 
	 * @param name
	 *            the node name; the subject label when <code>null</code>
	 */
	public static IX509CertificateNode importCertificate(IMutableCertificateContainerNode parent,
			IX509Certificate certificate, String name, boolean trusted) throws IOException, GeneralSecurityException {
		IVirtualKeyStoreEntry entry = VirtualKeyStoreEnvironment.get().createCertificateEntry(certificate);
		entry.setTrusted(trusted);
		registerEntry(entry);
		IX509CertificateNode node = CertificateNodeFactory.get(parent).createEntryNode(entry);
		node.setName(StringTools.isEmpty(name) ? CertificateTools.getSubjectLabel(certificate) : name);
		parent.addChild(node);
		return node;
	}

	/**
	 * Read the certificates of a keystore (JKS or PKCS#12 without integrity password; the
	 * certificates of a PKCS#12 encrypted with its password, as keytool writes them, are not
	 * read, see {@link #readCertificates(byte[], char[])}) or of a DER, PEM or PKCS#7 certificate
	 * file.
	 */
	public static List<IX509Certificate> readCertificates(ILocator locator) throws IOException,
			GeneralSecurityException {
		byte[] content;
		InputStream in = locator.getInputStream();
		try {
			content = StreamTools.toByteArray(in);
		} finally {
			StreamTools.close(in);
		}
		return readCertificates(content);
	}

	public static List<IX509Certificate> readCertificates(byte[] content) throws GeneralSecurityException {
		return readCertificates(content, null);
	}

	/**
	 * Read the certificates of a keystore opened with <code>password</code> (none if
	 * <code>null</code>) or of a DER, PEM or PKCS#7 certificate file.
	 */
	public static List<IX509Certificate> readCertificates(byte[] content, char[] password)
			throws GeneralSecurityException {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		UnrecoverableKeyException wrongPassword = null;
		for (String type : new String[] { "JKS", "PKCS12" }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				KeyStore keyStore = KeyStore.getInstance(type);
				keyStore.load(new ByteArrayInputStream(content), password);
				for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
					Certificate certificate = keyStore.getCertificate(aliases.nextElement());
					if (certificate instanceof java.security.cert.X509Certificate) {
						result.add(CertificateTools.wrapJDKCert((java.security.cert.X509Certificate) certificate));
					}
				}
				return result;
			} catch (IOException | GeneralSecurityException e) {
				if (e.getCause() instanceof UnrecoverableKeyException && wrongPassword == null) {
					// a keystore, not opened with this password ("keystore password was incorrect")
					wrongPassword = new UnrecoverableKeyException(e.getMessage());
					wrongPassword.initCause(e);
				}
				// not this keystore type
			}
		}
		if (wrongPassword != null) {
			throw wrongPassword;
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		Collection<? extends Certificate> certificates = factory.generateCertificates(new ByteArrayInputStream(content));
		for (Certificate certificate : certificates) {
			result.add(CertificateTools.wrapJDKCert((java.security.cert.X509Certificate) certificate));
		}
		return result;
	}

	/**
	 * Make a newly created entry known to the virtual keystore, which gives it its alias.
	 */
	protected static void registerEntry(IVirtualKeyStoreEntry entry) {
		if (entry.getAlias() != null && entry.getParent() != null) {
			return;
		}
		IVirtualKeyStore keyStore = VirtualKeyStoreEnvironment.get().getVirtualKeyStore();
		if (entry.getAlias() == null || !keyStore.containsAlias(entry.getAlias())) {
			keyStore.addEntry(entry);
		}
	}

	private CertificateStoreImplTools() {
	}
}
