/*
 * Sets up the JPA database behind the certificate store. Construction registers the instance that
 * get returns. install, run after construction, subscribes to data-source start events, starts the
 * database and publishes a database-backed keystore environment plus a store listener. The
 * database is created on first access, and a start is attempted on each access while it is not
 * running. When the main data source starts, the store's Liquibase changelog runs. Preferences are
 * created on first use under a fixed node.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.jpa.db.JPADB;
import de.obvara.stage.database.DataSourceProxy;
import de.obvara.stage.database.DatabaseEnvironment;
import de.obvara.stage.database.LiquibaseInitializer;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.eventbus.EventBus;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.eclipse.persistence.config.PersistenceUnitProperties;

public class CertificateDBEnvironment implements IPreferencesSupport {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Set by the constructor, so the most recently constructed instance wins; null before any
	 * construction.
	 */
	static private CertificateDBEnvironment INSTANCE;

	protected static final String PERSISTENCE_UNIT_NAME = "certificates";

	/**
	 * The Liquibase changelog of the store's tables.
	 */
	protected static final String CHANGELOG = "db/changelog/certificates.xml";

	public static CertificateDBEnvironment get() {
		return INSTANCE;
	}

	private JPADB certificateDB;

	private final Object dbLock = new Object();

	private IPreferences preferences;

	/**
	 * Makes or updates the store's tables when the main data source starts (with the stage when
	 * it initializes on start, else at its first connection).
	 */
	private final INotificationListener<StartedEvent> listenDataSource = new INotificationListener<StartedEvent>() {

		@Override
		public void handleEvent(StartedEvent event) {
			// Ignores started events from any other source, and all events while no
			// DatabaseEnvironment exists.
			if (DatabaseEnvironment.get() == null
					|| event.getSource() != DatabaseEnvironment.get().getDataSource()) {
				return;
			}
			// The initializer receives the event and the changelog path. A failure is logged as a
			// warning and does not propagate.
			Args args = Args.create();
			args.put("jEvent", event);
			args.put("changeLog", CHANGELOG);
			try {
				new LiquibaseInitializer().perform(new FunctorCall(this, args));
			} catch (FunctorException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
	};

	public CertificateDBEnvironment() {
		CertificateDBEnvironment.INSTANCE = this;
	}

	/**
	 * Serves the "certificates" and "common" realms with no authentication and no connection test.
	 * The unit connects through the main data source of the {@link DatabaseEnvironment} (the one
	 * registered at each connection), else through the javax.persistence.jdbc system properties.
	 */
	private JPADB createCertificateDB() {
		// The instance initializer adds the proxy only if a main data source exists when the unit
		// is created. The proxy calls getImpl each time, so it reaches whichever data source is
		// current then. The raw Map cast allows putting an object value.
		JPADB certificateDB = new JPADB(PERSISTENCE_UNIT_NAME) {
			{
				if (DatabaseEnvironment.get() != null && DatabaseEnvironment.get().getDataSource() != null) {
					((Map) getPersistenceUnitProperties()).put(PersistenceUnitProperties.NON_JTA_DATASOURCE,
							new DataSourceProxy<DataSource>() {
								@Override
								protected DataSource getImpl() {
									return DatabaseEnvironment.get().getDataSource();
								}
							});
				}
			}
		};
		certificateDB.addRealm("certificates");
		certificateDB.addRealm("common");
		certificateDB.setNeedsAuthentication(false);
		certificateDB.setTestConnect(false);
		return certificateDB;
	}

	/**
	 * The init hook gets the "DEFAULT" view of the node; the hook is empty here.
	 */
	protected IPreferences createPreferences() {
		String nodeName = getPreferencesName();
		IPreferences classPref = PreferencesFactory.get().getRoot()
				.node(nodeName);
		preferencesInit(classPref.restrict("DEFAULT"));
		return classPref;
	}

	/**
	 * Synchronized on this instance. It creates the database once and retries the start on every
	 * call while isStarted is false.
	 */
	public synchronized JPADB getCertificateDB() {
		if (certificateDB == null) {
			certificateDB = createCertificateDB();
		}
		if (!certificateDB.isStarted()) {
			startDatabase(certificateDB, false);
		}
		return certificateDB;
	}

	public IPreferences getDBPreferences() {
		return getPreferences().node("db");
	}

	/**
	 * Not synchronized; created on first call.
	 */
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.security.certificaterequest";
	}

	/**
	 * Runs after construction: listens for the main data source's start (tables), starts the
	 * database, then installs the database-backed keystore environment and the store listener.
	 */
	@PostConstruct
	public void install() {
		// The listener is registered first. The keystore environment then gets an already started
		// database before it is published through set.
		EventBus.get().addNotificationListener(StartedEvent.ID, listenDataSource);
		DBBasedVirtualKeyStoreEnvironment vkEnv = new DBBasedVirtualKeyStoreEnvironment();
		vkEnv.setCertificateDB(getCertificateDB());
		VirtualKeyStoreEnvironment.set(vkEnv);
		CertificateStore.get().addListener(
				new CertificateStoreEntitiyManagerDecorator());
	}

	protected void preferencesInit(IPreferences pref) {
	}

	protected void start() {
	}

	/**
	 * A failed start raises nothing here; getCertificateDB tries again on its next call.
	 */
	protected void startDatabase(JPADB db, boolean withSessionSupport) {
		db.start();
		if (!db.isStarted()) {
			return;
		}
	}

	/**
	 * The field is kept, so a later getCertificateDB finds the database not started and starts it
	 * again.
	 */
	protected void stop() {
		synchronized (dbLock) {
			if (certificateDB != null) {
				certificateDB.stop();
			}
		}
	}

}
