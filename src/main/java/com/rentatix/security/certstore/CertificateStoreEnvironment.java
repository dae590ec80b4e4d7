/*
 * Holds the certificate store state of the process: a certificate provider built once, a custom
 * library root node built on demand, a one-time import of bundled default certificates, and an
 * event dispatcher plus a JMX bean for notifications. Querying the provider, fetching the virtual
 * key store or creating the custom library each request the default import, and a flag makes only
 * the first successful attempt do the work. These steps and save share one lock. install registers
 * the trust manager provider and the certificate store and publishes the bean, and uninstall
 * unpublishes the bean.
 */
package com.rentatix.security.certstore;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;
import com.rentatix.security.ssl.StageTrustManagerProvider;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.trustrepository.LazyCertificateProvider;
import de.obvara.security.ssl.TrustManagerProvider;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.jmx.MBeanSupport;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.JMException;
import javax.management.NotificationBroadcasterSupport;

/**
 * A global environment for general objects.
 * 
 */
public class CertificateStoreEnvironment implements INotificationSupport {
	/**
	 * Most recently constructed instance. The constructor overwrites it, so get returns the last
	 * one created and creates one only when none exists.
	 */
	private static CertificateStoreEnvironment ACTIVE;

	static final private ILogger Log = PACKAGE.Log;

	static final private String ROOT_FOLDER_NAME = "Certificate Library Root";

	/**
	 * Set before the import runs and reset only when the initializer throws, so a failed import is
	 * tried again on the next access. A missing initializer factory leaves it set.
	 */
	private boolean defaultCertificatesImported = false;
	private IMutableCertificateContainerNode customLibrary;
	private ICertificateProvider certificateProvider;
	/**
	 * Guards createCertificateProvider so the provider is built at most once; the flag is set
	 * before building starts.
	 */
	private boolean certificateProviderCreated = false;

	/**
	 * Shared by provider creation, custom library creation, the default import and save, so within
	 * this instance these never run at the same time.
	 */
	private final Lock LOCK = new ReentrantLock();

	static public CertificateStoreEnvironment get() {
		if (ACTIVE == null) {
			ACTIVE = new CertificateStoreEnvironment();
		}
		return ACTIVE;
	}

	public class CertificateStoreEnvironmentMBean extends
			NotificationBroadcasterSupport implements
			CertificateStoreEnvironmentMBeanMBean {
	}

	public interface CertificateStoreEnvironmentMBeanMBean {
	}

	private final EventDispatcher dispatcher;

	/**
	 * Publishes this environment as a JMX bean in its own domain with type=env; notify sends
	 * through the broadcaster created here.
	 */
	private final MBeanSupport mbeanSupport = new MBeanSupport() {

		@Override
		protected NotificationBroadcasterSupport mbeanCreate() {
			return new CertificateStoreEnvironmentMBean();
		}

		@Override
		protected void mbeanDeclareProperties(Hashtable<String, String> map) {
			map.put("type", "env");
		}

		@Override
		protected String mbeanGetDomain() {
			return "de.obvara.certificatestore";
		}

	};

	/**
	 * Registers itself as the active instance, so constructing a second environment replaces the
	 * one that get returns.
	 */
	public CertificateStoreEnvironment() {
		ACTIVE = this;
		dispatcher = new EventDispatcher(this);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	protected void createCertificateProvider() {
		createCertificateProvider(false);
	}

	/**
	 * With lazy set, the wrapped provider is handed to a LazyCertificateProvider running on the
	 * validation executor. The no-argument overload, used by getCertificateProvider, passes false.
	 */
	protected void createCertificateProvider(boolean lazy) {
		LOCK.lock();
		try {
			if (certificateProviderCreated) {
				return;
			}
			certificateProviderCreated = true;
			final ICertificateProvider basicCertificateProvider = VirtualKeyStoreEnvironment
					.get().createCertificateProvider();
			// Every query through this wrapper first requests the default import, so lookups see
			// the bundled certificates without a separate setup step.
			ICertificateProvider wrappedCertificateProvider = new ICertificateProvider() {
				public boolean containsCertificate(IX509Certificate certificate) {
					importDefaultCertificates();
					return basicCertificateProvider
							.containsCertificate(certificate);
				}

				public Iterator<IX509Certificate> lookupCertificates(
						IX509CertificateFilter filter) {
					importDefaultCertificates();
					return basicCertificateProvider.lookupCertificates(filter);
				}

			};
			if (lazy) {
				LazyCertificateProvider lazyCertificateProvider = new LazyCertificateProvider(
						wrappedCertificateProvider, false);
				lazyCertificateProvider.initializeWith(ValidationEnvironment
						.get().getExecutorService());
				certificateProvider = lazyCertificateProvider;
			} else {
				certificateProvider = wrappedCertificateProvider;
			}
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * Looks up a factory for a mutable container tagged customroot=true. With no such factory, or
	 * when creation throws (logged as a warning), the result is null.
	 */
	protected IMutableCertificateContainerNode createCustomLibraryRootNode() {
		List tags = new ArrayList();
		tags.add(new Tag("customroot", "true"));
		IFactory factory = FactoryTools.lookupFactoryFor(
				IMutableCertificateContainerNode.class, tags);
		if (factory == null) {
			return null;
		}
		try {
			return (IMutableCertificateContainerNode) factory
					.createInstance(Args.create());
		} catch (ObjectCreationException e) {
			Log.warn(e.getMessage(), new Object[] { e });
			return null;
		}
	}

	/**
	 * Returns a new CertificateLibraryNode on every call rather than a cached one.
	 */
	public IMutableCertificateContainerNode getCertificateLibrary() {
		return new CertificateLibraryNode();
	}

	ICertificateProvider getCertificateProvider() {
		createCertificateProvider();
		return certificateProvider;
	}

	protected IMutableCertificateContainerNode getCustomLibrary() {
		boolean import_ = false;
		LOCK.lock();
		try {
			if (customLibrary == null) {
				customLibrary = createCustomLibraryRootNode();
				import_ = true;
			}
		} finally {
			LOCK.unlock();
		}
		// The import runs after the lock is released, and only on a call that just created the
		// root. While creation keeps returning null, each call tries again; the import request is
		// a no-op once defaults are in.
		if (import_) {
			importDefaultCertificates();
		}
		return customLibrary;

	}

	public IVirtualKeyStore getVirtualKeystore() {
		IVirtualKeyStore virtualKeyStore = VirtualKeyStoreEnvironment.get()
				.getVirtualKeyStore();
		// Fetches the store first, then makes sure defaults were imported before handing it out.
		importDefaultCertificates();
		return virtualKeyStore;
	}

	protected void importDefaultCertificates() {
		LOCK.lock();
		try {
			if (defaultCertificatesImported) {
				return;
			}
			defaultCertificatesImported = true;
			// Defaults are read through a class loader locator on the resource folder "keystores".
			// It is passed as argument "locator" to the ICertificateStoreInitializer factory; with
			// no factory, nothing is imported.
			ClassLoaderResourceLocator locator = new ClassLoaderResourceLocator(
					getClass().getClassLoader(), "keystores");
			Args args = Args.create();
			args.put("locator", locator);
			IFactory factory = FactoryTools
					.lookupFactoryFor(ICertificateStoreInitializer.class);
			if (factory != null) {
				try {
					FunctorTools.perform(factory, args);
				} catch (FunctorException e) {
					// if there is a problem with the import of the default
					// certificates, retry next time
					defaultCertificatesImported = false;
					Log.log(Level.WARN,
							"Error initializing certificate store.",
							new Object[] { e });
				}
			}
		} finally {
			LOCK.unlock();
		}

	}

	/**
	 * Installs the stage trust manager provider and the default certificate store globally. A
	 * failure to publish the bean is only logged and leaves both installs in place.
	 */
	protected void install() {
		TrustManagerProvider.set(new StageTrustManagerProvider());
		CertificateStore.set(new DefaultCertificateStore());
		try {
			mbeanSupport.mbeanPublish();
		} catch (JMException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
		}
	}

	/**
	 * Returns false when no validation environment exists, instead of failing.
	 */
	public boolean isPreloadCertificates() {
		if (ValidationEnvironment.get() == null)
			return false;
		return ValidationEnvironment.get().isPreloadCertificates();
	}

	public void notify(String type, String message) {
		mbeanSupport.mbeanSendNotification(type, message);
	}

	public void performTransaction(IFunctor<Object> functor) {
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	public void save() {
		LOCK.lock();
		try {
			VirtualKeyStoreEnvironment.get().save();
		} finally {
			LOCK.unlock();
		}
	}

	public void triggerChanged(Object source, Object affected, Object detail) {
		dispatcher.triggerChanged(source, affected, detail);
	}

	public void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	protected void uninstall() {
		try {
			mbeanSupport.mbeanUnpublish();
		} catch (JMException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
		}
	}

}
