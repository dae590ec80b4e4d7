/*
 * Manages the lifecycle of one named JPA persistence unit and the realms bound to it. start and
 * stop are guarded by the object's lock and the started flag. basicStart optionally asks for JDBC
 * credentials, registers the persistence unit, optionally test-connects, then creates a JPARealm
 * for each added realm name, while basicStop disposes them again. The perform methods run functors
 * through JPATools against the first realm, which exists only after a start with at least one
 * realm name.
 */
package de.obvara.jpa.db;

import de.obvara.jpa.common.JPARealm;
import de.obvara.jpa.common.JPATools;
import de.obvara.jpa.common.PersistenceUnit;
import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.GenericCredentialScope;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.authenticate.UserPasswordCredentialSpec;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * A base class for use with JPA.
 */
public class JPADB {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static ILogger Log = PACKAGE.Log;

	private final String persistenceUnitName;

	/**
	 * JDBC settings keyed by javax.persistence.jdbc.* names; basicStart passes them to the new
	 * persistence unit, and authentication works on a copy, so prompted credentials are never
	 * written back here.
	 */
	private Map<String, String> persistenceUnitProperties;

	private PersistenceUnit persistenceUnit;

	// set if we will require interactive authentication at start
	// time
	private boolean needsAuthentication = true;

	private boolean started = false;

	private boolean testConnect = true;

	/**
	 * realmNames holds the names added via addRealm; realms holds the JPARealm objects created
	 * from them at start and emptied at stop.
	 */
	private final List<JPARealm> realms = new ArrayList<>();

	private final List<String> realmNames = new ArrayList<>();

	public JPADB(final String persistenceUnitName) {
		super();
		this.persistenceUnitName = persistenceUnitName;
		persistenceUnitProperties = new HashMap<String, String>();
	}

	/**
	 * Only non-null arguments become properties, see createHashMap.
	 */
	public JPADB(final String persistenceUnitName, final String jdbcDriver, final String jdbcUrl, final String jdbcUser,
			final String jdbcPassword) {
		super();
		this.persistenceUnitName = persistenceUnitName;
		persistenceUnitProperties = createHashMap(jdbcDriver, jdbcUrl, jdbcUser, jdbcPassword);
	}

	/**
	 * Names added after start take effect only at the next start, because realms are created in
	 * basicStart.
	 */
	public void addRealm(final String realmName) {
		realmNames.add(realmName);
	}

	/**
	 * Prompts only when user or password is empty, using the JDBC URL from the stored properties
	 * as prompt text. It writes the entered user and decoded password into the given map, and
	 * returns false when the prompt is cancelled (null credential) or the password cannot be
	 * decoded.
	 */
	protected boolean authenticate(final Map<String, String> persistenceUnitProperties) {
		final String user = persistenceUnitProperties.get("javax.persistence.jdbc.user");
		final String password = persistenceUnitProperties.get("javax.persistence.jdbc.password");
		if (StringTools.isEmpty(user) || StringTools.isEmpty(password)) {
			// Ask user for user/password for JDBC authentication.
			final ICredentialProvider cp = CredentialProvider.get();
			final UserPasswordCredentialSpec spec = new UserPasswordCredentialSpec(user);
			final GenericCredentialScope context = new GenericCredentialScope(spec);
			context.setPrompt(getDBUrl());
			final UserPasswordCredential loginCredential = (UserPasswordCredential) cp.getCredential(context);
			if (loginCredential == null) {
				return false;
			}
			persistenceUnitProperties.put("javax.persistence.jdbc.user", loginCredential.getUser());
			try {
				persistenceUnitProperties.put("javax.persistence.jdbc.password",
						CryptoTools.getString(loginCredential.getPassword()));
			} catch (final GeneralSecurityException e) {
				return false;
			}
		}
		return true;
	}

	protected boolean basicStart() {
		Map<String, String> persistenceUnitProperties = getPersistenceUnitProperties();
		if (isNeedsAuthentication()) {
			// we modify the property map, so we need to copy it
			persistenceUnitProperties = new HashMap<String, String>(persistenceUnitProperties);
			if (!authenticate(persistenceUnitProperties)) {
				Log.log(Level.WARN, "Authentication cancelled, skipping database login.", new Object[0]);
				return false;
			}
		}
		// Throws IllegalStateException if a unit with this name is already registered, for example
		// when another JPADB instance using the same name is still started.
		final PersistenceUnit newPersistenceUnit = PersistenceUnit.createPersistenceUnit(persistenceUnitName,
				persistenceUnitProperties);
		if (isTestConnect() && !testConnect(newPersistenceUnit)) {
			Log.log(Level.WARN, "Authentication failed, skipping database start.", new Object[0]);
			// dispose also removes the unit from the registry, so a later start can register the
			// name again.
			newPersistenceUnit.dispose();
			return false;
		}
		persistenceUnit = newPersistenceUnit;
		// iterate over a copy of the list
		for (final String realmName : new ArrayList<String>(realmNames)) {
			// Each realm is created against the new unit; realm order follows addRealm order, so
			// getRealm returns the realm of the first added name.
			final JPARealm realm = JPARealm.createRealm(realmName, newPersistenceUnit);
			realms.add(realm);
		}
		return true;
	}

	/**
	 * Only reached from stop while started, so persistenceUnit is set; realms are disposed before
	 * the unit they use.
	 */
	protected void basicStop() {
		// iterate over a copy of the list
		for (final JPARealm realm : new ArrayList<JPARealm>(realms)) {
			realm.dispose();
			realms.remove(realm);
		}
		if (!persistenceUnit.isDisposed()) {
			persistenceUnit.dispose();
		}
		persistenceUnit = null;
	}

	public void closeEntityManager() {
		JPATools.closeEntityManager(getPersistenceUnit());
	}

	public EntityManager createEntityManager() {
		return JPATools.createEntityManager(getPersistenceUnit());
	}

	/**
	 * Keys are added only for non-null arguments, and the EclipseLink logging level is taken from
	 * the root logger when it has one.
	 */
	protected Map createHashMap(final String jdbcDriver, final String jdbcUrl, final String jdbcUser,
			final String jdbcPassword) {
		final Map map = new HashMap();
		if (jdbcDriver != null) {
			map.put("javax.persistence.jdbc.driver", jdbcDriver);
		}
		if (jdbcUrl != null) {
			map.put("javax.persistence.jdbc.url", jdbcUrl);
		}
		if (jdbcUser != null) {
			map.put("javax.persistence.jdbc.user", jdbcUser);
		}
		if (jdbcPassword != null) {
			map.put("javax.persistence.jdbc.password", jdbcPassword);
		}
		// propagate the logging level to the persistence log
		final ILogger defaultLogger = LogTools.getLogger("");
		if (defaultLogger != null) {
			final Level level = defaultLogger.getLevel();
			if (level != null) {
				map.put("eclipselink.logging.level", level.getName());
			}
		}
		return map;
	}

	/**
	 * Return the JDBC url, used to identify the database in user dialogs.
	 * 
	 * @return The url.
	 */
	protected String getDBUrl() {
		return getPersistenceUnitProperties().get("javax.persistence.jdbc.url");
	}

	/**
	 * @return Returns the persistence unit.
	 */
	public PersistenceUnit getPersistenceUnit() {
		return persistenceUnit;
	}

	protected Map<String, String> getPersistenceUnitProperties() {
		return persistenceUnitProperties;
	}

	/**
	 * Return the first available JPA realm.
	 * <p>
	 * Only available in started state.
	 * <p>
	 * 
	 * @return The first JPA realm.
	 */
	@Deprecated
	public JPARealm getRealm() {
		// Null before the first successful start and when no realm name was added.
		if (realms.size() > 0) {
			return realms.get(0);
		}
		return null;
	}

	/**
	 * @return Returns the needsAuthentication.
	 */
	public boolean isNeedsAuthentication() {
		return needsAuthentication;
	}

	/**
	 * @return Returns the started.
	 */
	public final synchronized boolean isStarted() {
		return started;
	}

	/**
	 * @return Returns the testConnect.
	 */
	public boolean isTestConnect() {
		return testConnect;
	}

	/**
	 * The find runs inside performAction with the first realm, but takes its entity manager from
	 * JPARealm.getRealm(), the realm lookup without a class.
	 */
	public <T> T lookupObject(final Class<T> clazz, final int oid) {
		return (T) performAction(new IFunctor() {
			@Override
			public Object perform(final IFunctorCall call) throws FunctorException {
				return JPARealm.getRealm().getEntityManager().find(clazz, oid);
			}
		});
	}

	public <T> T performAction(final IFunctor<T> functor) {
		return (T) JPATools.performAction(getRealm(), functor);
	}

	/**
	 * The Ex variants let FunctorException propagate to the caller; the others declare no checked
	 * exception.
	 */
	public <T> T performActionEx(final IFunctor<T> functor) throws FunctorException {
		return (T) JPATools.performActionEx(getRealm(), functor);
	}

	public <T> T performTransaction(final IFunctor<T> functor) {
		return (T) JPATools.performTransaction(getRealm(), functor);
	}

	public <T> T performTransactionEx(final IFunctor<T> functor) throws FunctorException {
		return (T) JPATools.performTransactionEx(getRealm(), functor);
	}

	/**
	 * @param needsAuthentication
	 *            The needsAuthentication to set.
	 */
	public void setNeedsAuthentication(final boolean needsAuthentication) {
		this.needsAuthentication = needsAuthentication;
	}

	protected void setPersistenceUnitProperties(final Map<String, String> persistenceUnitProperties) {
		this.persistenceUnitProperties = persistenceUnitProperties;
	}

	/**
	 * @param testConnect
	 *            The testConnect to set.
	 */
	public void setTestConnect(final boolean testConnect) {
		this.testConnect = testConnect;
	}

	/**
	 * Start the attached PM
	 */
	public final void start() {
		// started is set only when basicStart succeeds, so a cancelled login or failed test
		// connect leaves the instance stopped and start can be retried.
		synchronized (this) {
			if (isStarted()) {
				return;
			}
			if (basicStart()) {
				started = true;
			}
		}
	}

	/**
	 * Stop the attached PM
	 */
	public final void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			basicStop();
			started = false;
		}
	}

	/**
	 * Returns <code>true</code> by default.
	 */
	public boolean stopRequested(final Set stoppers) {
		// Ignores stoppers and always allows stopping.
		return true;
	}

	/**
	 * Opens one entity manager to prove the settings work and closes it at once; any exception
	 * during creation counts as failure.
	 */
	protected boolean testConnect(final PersistenceUnit newPersistenceUnit) {
		EntityManager entityManager = null;
		try {
			entityManager = JPATools.createEntityManager(newPersistenceUnit);
		} catch (final Exception e) {
			return false;
		} finally {
			if (entityManager != null) {
				entityManager.close();
			}
		}
		return true;
	}

}
