/*
 * Imports a legacy file-based certificate store, a library.xml plus an optional content.vks, into
 * the database certificate library at most once per library content. basicRun optionally copies
 * the base directory into the target directory and then calls basicImport. basicImport hashes
 * library.xml into an import ID, skips it if a matching CertificateMigration row is installed,
 * then loads the keystore and parses the library. The parsed tree is merged into the current
 * library and the ID is marked, both in one transaction. The merge reuses nodes that match by
 * name, and for certificates also by type, and creates the rest.
 */
package com.rentatix.security.certstore.legacy;

import com.rentatix.security.certstore.CertificateNodeFactory;
import com.rentatix.security.certstore.CertificateNodeTools;
import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;
import com.rentatix.security.certstore.IX509CertificateNode;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;
import com.rentatix.security.certstore.storage.db.CertificateDBEnvironment;
import com.rentatix.security.certstore.storage.db.CertificateMigration;
import com.rentatix.security.certstore.storage.file.CertificateGroupLibraryParser;
import com.rentatix.security.certstore.storage.file.CertificateGroupNode;
import com.rentatix.security.certstore.storage.file.CertificateNode;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.ICertificateSupport;
import de.obvara.security.virtualkeystore.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreCertificateEntry;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.VirtualKeyStoreHolder;
import de.obvara.security.virtualkeystore.VirtualKeyStoreIDEntry;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Iterator;

public class LegacyCertificateImporter extends CommonProcessor {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * When absent, the base directory defaults to the target directory, which makes the import run
	 * in place.
	 */
	public static final String ARG_BASEDIR = "basedir";

	/**
	 * When absent, the target directory defaults to "CertificateStore" under the profile
	 * directory.
	 */
	public static final String ARG_TARGETDIR = "targetdir";

	public LegacyCertificateImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Without library.xml there is nothing to import. A missing content.vks only yields a null
	 * keystore for the parser.
	 */
	protected void basicImport(File targetDir) throws Exception {
		File keystoreFile = new File(targetDir, "content.vks");
		File certificateStore = new File(targetDir, "library.xml");
		if (!certificateStore.isFile()) {
			return;
		}
		// The ID is a hash of the file content, so an edited library.xml is imported again while
		// an unchanged one is skipped; a null ID from a failed hash also skips the import.
		String id = createId(certificateStore);
		if (id == null || isMarkedImported(id)) {
			// already imported
			return;
		}
		IVirtualKeyStore keystore = loadVirtualKeystore(keystoreFile);
		CertificateGroupNode library = loadLibrary(certificateStore, keystore);
		importLibrary(library, id);
	}

	@Override
	protected void basicRun() throws Exception {
		File baseDir = getBaseDir();
		File targetDir = getTargetDir();
		// A missing base directory does nothing but still reports ok. A distinct target must not
		// exist yet, because the base is copied into it before import.
		if (baseDir.exists()) {
			if (!baseDir.equals(targetDir)) {
				if (targetDir.exists()) {
					throw new Exception("Clear target before import!");
				}
				FileTools.copyRecursively(baseDir, targetDir);
			}
			basicImport(targetDir);
		}
		ok();
	}

	/**
	 * Computes the SHA1 digest of the whole file and returns it as a hex string. A read or digest
	 * error is logged as a warning and gives null, and the stream is closed on every path.
	 */
	protected String createId(File certificateStore) {
		String id = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(certificateStore);
			IDigester digester = DigestTools.createDigester("SHA1");
			digester.digestUpdate(in);
			id = HexTools.bytesToHexString(digester.digestFinal()
					.getBytes());
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			Log.warn(e.getMessage(), e);
		} finally {
			StreamTools.close(in);
		}
		return id;
	}

	protected File getBaseDir() {
		File dir = ArgTools.getFile(getArgs(), ARG_BASEDIR, getTargetDir());
		return dir;
	}

	/**
	 * Lazily yields the container's children whose name equals the given one exactly, with case
	 * significant.
	 */
	protected Iterator<ICertificateNode> getChildren(
			ICertificateContainerNode container, final String name) {
		return new FilterIterator<ICertificateNode>(container.getChildren()
				.iterator()) {
			@Override
			protected boolean accept(ICertificateNode object) {
				return object.getName().equals(name);
			}
		};
	}

	protected File getDefaultTargetDir() {
		return new File(FileEnvironment.get().getProfileDir(),
				"CertificateStore");
	}

	protected File getTargetDir() {
		File dir = ArgTools.getFile(getArgs(), ARG_TARGETDIR,
				getDefaultTargetDir());
		return dir;
	}

	/**
	 * Merging and marking share one transaction, so an ID is recorded only when the whole tree
	 * went in.
	 */
	protected void importLibrary(final CertificateGroupNode library,
			final String id) throws Exception {
		try {
			CertificateDBEnvironment
					.get()
					.getCertificateDB()
					.performTransactionEx(new IFunctor() {
						public Object perform(IFunctorCall call)
								throws FunctorException {
							try {
								importNode(library, CertificateStoreEnvironment
										.get().getCertificateLibrary());
								markImported(id);
							} catch (GeneralSecurityException e) {
								throw new FunctorExecutionException(e);
							} catch (IOException e) {
								throw new FunctorExecutionException(e);
							}
							return null;
						}
					});
		} catch (FunctorException e) {
			// A wrapped Exception is rethrown as itself so callers see the original IOException or
			// GeneralSecurityException; any other cause leaves the functor exception as thrown.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Walks the source depth first. Each container is matched or created in the target before its
	 * children are merged into it. CertificateNode leaves are imported, and other node kinds are
	 * ignored. A leaf that cannot be imported returns null without stopping the loop.
	 */
	protected void importNode(ICertificateContainerNode src,
			IMutableCertificateContainerNode target)
			throws GeneralSecurityException, IOException {
		Iterator<? extends ICertificateNode> it = src.getChildren().iterator();
		while (it.hasNext()) {
			ICertificateNode child = it.next();
			if (child instanceof ICertificateContainerNode) {
				IMutableCertificateContainerNode targetChild = importNodeInto(
						(ICertificateContainerNode) child, target);
				importNode((ICertificateContainerNode) child, targetChild);
			} else if (child instanceof CertificateNode) {
				importNodeInto((CertificateNode) child, target);
			}
		}
	}

	/**
	 * A target node matches when it is an IX509CertificateNode with the same name and type as the
	 * source. A match keeps its own entry and only takes over the source's trusted flag; otherwise
	 * a new entry is built from the source entry.
	 */
	protected IX509CertificateNode importNodeInto(final CertificateNode src,
			IMutableCertificateContainerNode target)
			throws GeneralSecurityException, IOException {
		// try to replace
		IVirtualKeyStoreEntry srcEntry = src.getEntry();
		Iterator<ICertificateNode> itTarget = getChildren(target, src.getName());
		itTarget = new FilterIterator<ICertificateNode>(itTarget) {
			@Override
			protected boolean accept(ICertificateNode object) {
				return object instanceof IX509CertificateNode;
			}
		};
		itTarget = new FilterIterator<ICertificateNode>(itTarget) {
			@Override
			protected boolean accept(ICertificateNode object) {
				return object.getName().equals(src.getName());
			}
		};
		itTarget = new FilterIterator<ICertificateNode>(itTarget) {
			@Override
			protected boolean accept(ICertificateNode object) {
				return ((IX509CertificateNode) object).getType() == src
						.getType();
			}
		};
		if (itTarget.hasNext()) {
			// reuse the existing node with the same name and type
			IX509CertificateNode targetChild = (IX509CertificateNode) itTarget
					.next();
			// perhaps update trusted info
			ICertificateSupport certSupport = CertificateNodeTools
					.getCertificateSupport(targetChild);
			// With no certificate support on the target, its trust state stays as it was.
			if ((certSupport != null)
					&& (certSupport.isTrusted() != srcEntry
							.isTrusted())) {
				certSupport.setTrusted(srcEntry.isTrusted());
			}
			return targetChild;
		} else {
			// Entry types other than certificate or ID entries leave targetEntry null, and such
			// nodes are skipped below.
			IVirtualKeyStoreEntry targetEntry = null;
			try {
				// A certificate entry is rebuilt from the same certificate. An ID entry keeps its
				// private key reference as the resolver's URI, with the source certificate as its
				// one-element chain.
				if (srcEntry instanceof IVirtualKeyStoreCertificateEntry) {
					targetEntry = VirtualKeyStoreEnvironment.get()
							.createCertificateEntry(srcEntry.getCertificate());
				} else if (srcEntry instanceof VirtualKeyStoreIDEntry) {
					IPrivateKeyResolver resolver = ((VirtualKeyStoreIDEntry) srcEntry)
							.getPrivateKeyResolver();
					targetEntry = VirtualKeyStoreEnvironment
							.get()
							.createIDEntry(
									resolver.toURI(),
									new IX509PublicKeyCertificate[] { (IX509PublicKeyCertificate) srcEntry
											.getCertificate() });
				}// TODO handle other certificate and key entry types?
			} catch (FileNotFoundException e) {
				//can't import certificate, just drop it
				Log
						.log(
								Level.WARN,
								"Could not import certificate node '"
										+ src.getName() + "': "
										+ e.getMessage(), new Object[0]);
				return null;
			}
			if (targetEntry == null) {
				Log.log(Level.WARN, "Could not import certificate node '"
						+ src.getName() + "': unsupported entry type",
						new Object[0]);
				return null;
			}
			// Trust is copied before the node is built, so the new node starts with the source's
			// trust state.
			targetEntry.setTrusted(srcEntry.isTrusted());

			// The node takes the source name, so a later import of the same library finds and
			// reuses it.
			IX509CertificateNode targetChild = CertificateNodeFactory.get(target)
					.createEntryNode(targetEntry);
			targetChild.setName(src.getName());
			target.addChild(targetChild);
			return targetChild;
		}
	}

	/**
	 * Returns the first mutable container in the target with the source's name. When there is
	 * none, it creates, names and adds a new empty container, so repeated imports merge into one
	 * container rather than duplicating it.
	 */
	protected IMutableCertificateContainerNode importNodeInto(
			final ICertificateContainerNode src,
			IMutableCertificateContainerNode target) {
		Iterator<ICertificateNode> itTarget = getChildren(target, src.getName());
		itTarget = new FilterIterator<ICertificateNode>(itTarget) {
			@Override
			protected boolean accept(ICertificateNode object) {
				return object instanceof IMutableCertificateContainerNode;
			}
		};
		itTarget = new FilterIterator<ICertificateNode>(itTarget) {
			@Override
			protected boolean accept(ICertificateNode object) {
				return object.getName().equals(src.getName());
			}
		};
		if (itTarget.hasNext()) {
			return (IMutableCertificateContainerNode) itTarget.next();
		} else {
			IMutableCertificateContainerNode targetChild = CertificateNodeFactory
					.get(target).createContainerNode();
			targetChild.setName(src.getName());
			target.addChild(targetChild);
			return targetChild;
		}
	}

	/**
	 * Runs as a read-only action and is true only when a row with this name exists and is in the
	 * installed state.
	 */
	protected boolean isMarkedImported(final String name) {
		Boolean imported = (Boolean) CertificateDBEnvironment.get().getCertificateDB()
				.performAction(new IFunctor<Boolean>() {
					public Boolean perform(IFunctorCall call)
							throws FunctorException {
						CertificateMigration update = CertificateMigration.META
								.selectByName(name);
						return (update != null && update.isStateInstalled());
					}
				});
		return imported.booleanValue();
	}

	/**
	 * The parser reads keystore entries through a holder that always returns the given keystore
	 * and rejects set, so parsing cannot swap it out. The parsed root is renamed "legacy".
	 */
	protected CertificateGroupNode loadLibrary(final File certificateStore,
			final IVirtualKeyStore keystore) throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(certificateStore);
			CertificateGroupLibraryParser parser = new CertificateGroupLibraryParser();
			IValueHolder<IVirtualKeyStore> keystoreHolder = new IValueHolder<IVirtualKeyStore>() {
				public IVirtualKeyStore get() {
					return keystore;
				}

				public IVirtualKeyStore set(IVirtualKeyStore value) {
					throw new UnsupportedOperationException();
				}
			};
			parser.setVirtualKeyStoreHolder(keystoreHolder);
			CertificateGroupNode library = (CertificateGroupNode) parser
					.parse(in);
			library.setName("legacy");
			return library;
		} finally {
			StreamTools.close(in);
		}
	}

	protected IVirtualKeyStore loadVirtualKeystore(File file) throws IOException {
		// Returns null when content.vks is missing.
		if (!file.isFile()) {
			return null;
		}
		IVirtualKeyStore keystore = VirtualKeyStoreHolder
				.createFromFile(file);
		return keystore;
	}

	/**
	 * Inserts or updates the migration row for this ID; it runs inside the transaction opened by
	 * importLibrary.
	 */
	protected void markImported(final String name) {
		CertificateMigration update = CertificateMigration.META
				.selectByName(name);
		if (update == null) {
			update = new CertificateMigration();
			update.setName(name);
		}
		update.setState(CertificateMigration.STATE_INSTALLED);
		update.save();
	}
}
