package com.rentatix.security.certstore;

import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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
		// A match needs the exact, case-sensitive name and a mutable container. A leaf of that
		// name does not match, and a new group is added beside it.
		for (ICertificateNode child : parent.getChildren()) {
			if (child instanceof IMutableCertificateContainerNode && name.equals(child.getName())) {
				return (IMutableCertificateContainerNode) child;
			}
		}
		// The group is made by the parent's factory, so it fits the parent's storage.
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
		// A null or empty path yields the root itself.
		if (StringTools.isEmpty(path)) {
			return current;
		}
		// For example, "/a//b /" yields group "a", then "b" below it.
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
		// Content without certificates creates no group and saves nothing.
		if (certificates.isEmpty()) {
			return result;
		}
		IMutableCertificateContainerNode library = CertificateStoreEnvironment.get().getCertificateLibrary();
		IMutableCertificateContainerNode group = getOrCreateGroupPath(library, groupPath);
		for (IX509Certificate certificate : certificates) {
			// Only this group is checked; a certificate filed in another group is still imported
			// here.
			if (CertificateStoreUtil.findNode(group, certificate, CertificateStoreUtil.NODETYPE_ANYCERTIFICATE) != null) {
				continue;
			}
			result.add(importCertificate(group, certificate, null, true));
		}
		// The entries are saved before the library tree that refers to them.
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
		// The entry is stored and gets its alias before a node refers to it.
		registerEntry(entry);
		IX509CertificateNode node = CertificateNodeFactory.get(parent).createEntryNode(entry);
		// An empty name also falls back to the subject label.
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
		// The whole content is read into memory because it may be parsed three times, as JKS,
		// PKCS12 and X.509, each from a fresh stream. The stream is closed even when reading
		// fails.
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
	 * Store each key entry of the keystore <code>content</code> (opened with <code>password</code>)
	 * as an ID entry, its key protected by <code>password</code>, with the certificates of its
	 * chain, and add a node for it to <code>parent</code>. A key with a password of its own is left
	 * out.
	 * 
	 * @return the nodes created; none for a certificate file
	 */
	public static List<IX509CertificateNode> importIDs(IMutableCertificateContainerNode parent, byte[] content,
			char[] password) throws IOException, GeneralSecurityException {
		List<IX509CertificateNode> result = new ArrayList<IX509CertificateNode>();
		// This throws UnrecoverableKeyException for a keystore with another password, and yields
		// null for a certificate file, which gives an empty result.
		KeyStore keyStore = openKeyStore(content, password);
		if (keyStore == null) {
			return result;
		}
		for (String alias : Collections.list(keyStore.aliases())) {
			Key key;
			try {
				// Certificate entries give null here, and the instanceof check below drops them. A
				// key with its own password throws and is skipped.
				key = keyStore.isKeyEntry(alias) ? keyStore.getKey(alias, password) : null;
			} catch (UnrecoverableKeyException e) {
				continue;
			}
			// Secret keys are skipped as well.
			if (!(key instanceof PrivateKey)) {
				continue;
			}
			Certificate[] chain = keyStore.getCertificateChain(alias);
			IX509PublicKeyCertificate[] certificates = CertificateTools.wrapJDKCerts(
					Arrays.copyOf(chain, chain.length, java.security.cert.X509Certificate[].class));
			IVirtualKeyStoreEntry entry = VirtualKeyStoreEnvironment.get().createIDEntry((PrivateKey) key,
					Secret.hide(password), certificates);
			registerEntry(entry);
			IX509CertificateNode node = CertificateNodeFactory.get(parent).createEntryNode(entry);
			// The node is named after the first certificate of the chain, the key's own.
			node.setName(CertificateTools.getSubjectLabel(certificates[0]));
			parent.addChild(node);
			result.add(node);
		}
		return result;
	}

	/**
	 * Read the certificates of a keystore opened with <code>password</code> (none if
	 * <code>null</code>), those of a key entry's chain included, or of a DER, PEM or PKCS#7
	 * certificate file.
	 */
	public static List<IX509Certificate> readCertificates(byte[] content, char[] password)
			throws GeneralSecurityException {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		KeyStore keyStore = openKeyStore(content, password);
		if (keyStore != null) {
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				Certificate[] chain = keyStore.getCertificateChain(alias);
				// Trusted certificate entries have no chain, so their single certificate is used.
				// A certificate shared by several chains is added once, as judged by the wrapper's
				// equals().
				for (Certificate certificate : chain == null ? new Certificate[] { keyStore.getCertificate(alias) } : chain) {
					if (certificate instanceof java.security.cert.X509Certificate) {
						IX509Certificate read = CertificateTools.wrapJDKCert((java.security.cert.X509Certificate) certificate);
						if (!result.contains(read)) {
							result.add(read);
						}
					}
				}
			}
			// A loaded keystore never falls through to file parsing, even when it holds no
			// certificates.
			return result;
		}
		// Content that is not a keystore is parsed as DER, PEM or PKCS#7. Content that none of
		// these can parse throws a CertificateException.
		CertificateFactory factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		Collection<? extends Certificate> certificates = factory.generateCertificates(new ByteArrayInputStream(content));
		for (Certificate certificate : certificates) {
			// The cast holds because an X.509 factory yields X509Certificate objects.
			result.add(CertificateTools.wrapJDKCert((java.security.cert.X509Certificate) certificate));
		}
		return result;
	}

	/**
	 * The keystore (JKS or PKCS#12) <code>content</code> opened with <code>password</code>;
	 * <code>null</code> if it is none.
	 * 
	 * @throws UnrecoverableKeyException
	 *             a keystore not opened with this password
	 */
	private static KeyStore openKeyStore(byte[] content, char[] password) throws UnrecoverableKeyException {
		UnrecoverableKeyException wrongPassword = null;
		// JKS is tried first, then PKCS12.
		for (String type : new String[] { "JKS", "PKCS12" }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				KeyStore keyStore = KeyStore.getInstance(type);
				keyStore.load(new ByteArrayInputStream(content), password);
				return keyStore;
			} catch (IOException | GeneralSecurityException e) {
				// A wrong password shows up as an exception caused by UnrecoverableKeyException.
				// Only the first one is kept, and it is thrown only if no type loads.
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
		return null;
	}

	/**
	 * Make a newly created entry known to the virtual keystore, which gives it its alias.
	 */
	protected static void registerEntry(IVirtualKeyStoreEntry entry) {
		// An entry with both an alias and a parent is already registered.
		if (entry.getAlias() != null && entry.getParent() != null) {
			return;
		}
		IVirtualKeyStore keyStore = VirtualKeyStoreEnvironment.get().getVirtualKeyStore();
		// This avoids adding the entry a second time under an alias the keystore already holds.
		if (entry.getAlias() == null || !keyStore.containsAlias(entry.getAlias())) {
			keyStore.addEntry(entry);
		}
	}

	private CertificateStoreImplTools() {
	}
}
