/*
 * Runs the one-time setup of the certificate store as a processor. Inside a thread-exclusive
 * transaction manager, it first initializes the database file system. It then walks the locator
 * tree, importing each keystore file under a group name built from its directory path, and finally
 * runs the legacy importer through its factory ID. Each keystore import is recorded as a
 * CertificateUpdate row named by the directory type prefix plus the file's local name, so a rerun
 * skips installed ones. A stop request sets a flag that is checked between children and waits on
 * initLock until the sub tree in progress has finished.
 */
package com.rentatix.security.certstore.initialization;

import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.CertificateStoreImplTools;
import com.rentatix.security.certstore.ICertificateStoreInitializer;
import com.rentatix.security.certstore.legacy.LegacyCertificateImporterFactory;
import com.rentatix.security.certstore.storage.db.CertificateDBEnvironment;
import com.rentatix.security.certstore.storage.db.CertificateUpdate;

import de.obvara.model.common.file.DBFileSystem;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.transaction.ThreadExclusiveTransactionManager;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.Set;

public class CertificateStoreInitializer extends CommonProcessor implements
		ICertificateStoreInitializer {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set by basicStopRequested and checked before each child of a directory, so a stop takes
	 * effect between sub trees and never in the middle of one.
	 */
	private boolean stopRequested = false;

	// held while a single sub tree is initialized, so a stop request waits for it
	private final Object initLock = new Object();

	public CertificateStoreInitializer(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// The manager is installed before any step and restored in the finally block, so the
		// thread gets its previous transaction setup back even when a step throws; ok() is reached
		// only when all three steps succeed.
		ThreadExclusiveTransactionManager tm = ThreadExclusiveTransactionManager
				.install();
		try {
			// Order matters: the file system is ready before keystores are imported, and the
			// legacy migration merges into the library only after the default keystores are in.
			initFileSystem();
			initDefaultKeystores();
			migrateLegacyCertificateStore();
			ok();
		} finally {
			tm.restore();
		}
	}

	@Override
	protected boolean basicStopRequested(Set args) {
		stopRequested = true;
		// Entering this empty block waits until any sub tree currently holding the lock is done,
		// so by the time true is returned no import is mid-flight and the flag stops the remaining
		// children.
		synchronized (initLock) {
		}
		return true;
	}

	/**
	 * Cuts the local name at the first ".update", so "roots.update.keystore" becomes "roots". An
	 * empty or null label returns that name alone; otherwise the result is label + "/" + name.
	 */
	protected String createGroupName(ILocator locator, String subDirLabel) {
		String label = locator.getLocalName();
		int idx = label.indexOf(".update");
		if (idx > -1) {
			label = label.substring(0, idx);
		}
		if (StringTools.isEmpty(subDirLabel)) {
			return label;
		} else {
			return subDirLabel + "/" + label;
		}
	}

	private ILocator[] getKeyStoreFilesAndDirectories(ILocator locator)
			throws IOException {
		if (!locator.isDirectory()) {
			return new ILocator[0];
		}
		return locator.listLocators((parent, name) -> (parent.getChild(name)
				.isDirectory() && !name.equalsIgnoreCase("CVS"))
				|| name.endsWith(".keystore"));
	}

	/**
	 * Reads the "locator" argument of this run and defaults to null.
	 */
	protected ILocator getLocator() {
		final ILocator location = ArgTools.getLocator(getArgs(), "locator",
				null, null);
		return location;
	}

	protected IVirtualKeyStore getVirtualKeystore() {
		return CertificateStoreEnvironment.get().getVirtualKeystore();
	}

	/**
	 * The update name joins the type prefix and the local name, e.g. "trusted/" + "ca.keystore"
	 * gives "trusted/ca.keystore". The import and the installed marker share one transaction, so a
	 * failed import leaves no marker and the next run tries again.
	 */
	protected void initDefaultKeystore(final ILocator locator,
			String subDirTypeName, String subDirLabel) throws FunctorException {
		final String updateName = subDirTypeName + locator.getLocalName();
		CertificateUpdate update = CertificateUpdate.META
				.selectByName(updateName);
		if (update != null && update.isStateInstalled()) {
			// already installed
			return;
		}
		final String groupName = createGroupName(locator, subDirLabel);
		CertificateDBEnvironment.get().getCertificateDB()
				.performTransactionEx(new IFunctor<Void>() {

					public Void perform(IFunctorCall call)
							throws FunctorException {
						try {
							CertificateStoreImplTools.importAll(locator,
									groupName);
						} catch (Exception e) {
							// Wrapping lets checked import failures leave perform and roll back
							// the transaction.
							throw new FunctorExecutionException(e);
						}
						// An existing row is reused and set to installed; otherwise a new row is
						// created with the update name.
						CertificateUpdate update_ = update;
						if (update_ == null) {
							update_ = new CertificateUpdate();
							update_.setName(updateName);
						}
						update_
								.setState(CertificateUpdate.STATE_INSTALLED);
						update_.save();
						return null;
					}
				});
	}

	protected void initDefaultKeystores() throws FunctorException {
		final IProgressMonitor monitor = Reporter.get()
				.reportActivityStart(
						Msg.getMessage("CertificateStoreInitializer.ActivityInitializing"), 0); //$NON-NLS-1$
		try {
			final ILocator location = getLocator();
			// The whole walk runs as one database action, and each keystore opens its own
			// transaction inside it.
			CertificateDBEnvironment.get().getCertificateDB()
					.performActionEx(new IFunctor<Void>() {

						@Override
						public Void perform(IFunctorCall call)
								throws FunctorException {
							initDefaultKeystores(location, null, null);
							return null;
						}
					});
		} finally {
			monitor.end();
		}
	}

	/**
	 * A keystore locator is imported directly; anything else is treated as a directory and
	 * recursed into. Children of the root get the empty type prefix and the label "/". A
	 * subdirectory extends the prefix with its typed name plus "/", and extends the label with the
	 * localized message keyed by that typed name plus "/".
	 */
	protected void initDefaultKeystores(ILocator locator, String subDirTypeName,
			String subDirLabel) throws FunctorException {
		if (isKeystore(locator)) {
			// initialize keystore files
			initDefaultKeystore(locator, subDirTypeName, subDirLabel);
		} else {
			String nextSubDirTypeName;
			String nextSubDirLabel;
			if (StringTools.isEmpty(subDirLabel)) { // root
				nextSubDirTypeName = ""; // don't prepend a prefix to the dir
				nextSubDirLabel = "/";
			} else { // subdir
				nextSubDirTypeName = subDirTypeName
						+ locator.getTypedName()
						+ "/";
				String typedSubDirTYpeName = locator.getTypedName();
				String localSubDirLabel = Msg
						.getString("CertificateStoreInitializer.LabelSubdirectory_" //$NON-NLS-1$
								+ typedSubDirTYpeName);
				nextSubDirLabel = subDirLabel + localSubDirLabel
						+ "/";
			}
			ILocator[] containedLocators;
			try {
				// Passing null lists every child without filtering; an IOException aborts the walk
				// as a functor failure.
				containedLocators = locator.listLocators(null);
			} catch (IOException e) {
				throw new FunctorExecutionException(e);
			}
			for (int i = 0; i < containedLocators.length && !stopRequested; i++) {
				ILocator containedLocator = containedLocators[i];
				// The lock is taken per child and Java monitors are reentrant, so deeper levels
				// re-acquire it without blocking while a stop request still waits for the whole
				// child sub tree.
				synchronized (initLock) {
					initDefaultKeystores(containedLocator, nextSubDirTypeName,
							nextSubDirLabel);
				}
			}
		}
	}

	/**
	 * The database file system is initialized inside a certificate database transaction.
	 */
	protected void initFileSystem() {
		// init the file system
		CertificateDBEnvironment.get().getCertificateDB()
				.performTransaction(new IFunctor<Void>() {
					public Void perform(IFunctorCall call)
							throws FunctorException {
						DBFileSystem.get().initialize();
						return null;
					}
				});
	}

	protected boolean isKeystore(ILocator locator) {
		// The type is compared ignoring case, so "KeyStore" also counts as a keystore.
		return "keystore".equalsIgnoreCase(locator.getType());
	}

	protected void migrateLegacyCertificateStore() throws FunctorException {
		// The importer is run with empty arguments, so no basedir or targetdir is passed and its
		// own defaults apply.
		FunctorTools.perform(LegacyCertificateImporterFactory.ID, Args.create());
	}

}
