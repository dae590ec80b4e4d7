package de.obvara.jpa.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.exception.SetupException;
import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.CompositeResourceAccessor;
import liquibase.resource.ResourceAccessor;
import liquibase.util.StringUtils;

/**
 * An accessor class that allows performing database upgrades with an embedded
 * liquibase. This class is meant to facilitate using liquibase.
 */
public class LiquibaseTools {

	/**
	 * Wraps a caller-owned connection; the caller keeps ownership and must close it. Liquibase
	 * exceptions pass through unchanged and any other failure is wrapped in a SetupException.
	 */
	protected static Database createDatabaseObject(final Connection connection) throws LiquibaseException {
		try {
			final Database implementation = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(
					new JdbcConnection(connection));
			return implementation;
		} catch (final LiquibaseException e) {
			throw e;
		} catch (final Exception e) {
			throw new SetupException(e);
		}
	}

	/**
	 * Opens a new connection from the data source that nothing here closes; its lifetime is tied
	 * to the returned Database.
	 */
	protected static Database createDatabaseObject(final DataSource dataSource) throws LiquibaseException {
		try {
			final Database implementation = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(
					new JdbcConnection(dataSource.getConnection()));
			return implementation;
		} catch (final LiquibaseException e) {
			throw e;
		} catch (final Exception e) {
			throw new SetupException(e);
		}
	}

	/**
	 * Opens its own connection through DriverManager. A null user or password is left out of the
	 * properties so the driver can fall back to its own defaults.
	 */
	protected static Database createDatabaseObject(final String db_url, final String user, final String password,
			final String schema) throws LiquibaseException {
		try {
			final Properties properties = new Properties();
			if (user != null) {
				properties.put("user", user);
			}
			if (password != null) {
				properties.put("password", password);
			}
			final Connection connection = DriverManager.getConnection(db_url, properties);
			final Database implementation = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(
					new JdbcConnection(connection));
			// A blank or whitespace-only schema becomes null, leaving the implementation's own
			// default schema in place.
			implementation.setDefaultSchemaName(StringUtils.trimToNull(schema));
			return implementation;
		} catch (final LiquibaseException e) {
			throw e;
		} catch (final Exception e) {
			throw new SetupException(e);
		}
	}

	/**
	 * Update <code>dataSource</code> using <code>changeLogFile</code> and
	 * <code>contexts</code>.
	 * 
	 * @param dataSource
	 *            A data source referencing the database
	 * @param changeLogFile
	 *            The liquibase changelog file as a string.
	 * @param contexts
	 *            Comma delimited list of contexts to evaluate
	 * 
	 * @see Liquibase#update(String)
	 */
	public static void updateDatabase(final DataSource dataSource, final String changeLogFile, final String contexts)
			throws LiquibaseException, SQLException {
		// The connection comes from the data source and is closed here once the update finishes,
		// whether it succeeds or fails.
		Connection c = null;
		try {
			c = dataSource.getConnection();
			updateDatabase(createDatabaseObject(c), changeLogFile, contexts);
		} finally {
			if (c != null) {
				// A failure while closing is swallowed so it cannot hide an exception thrown by
				// the update itself.
				try {
					c.close();
				} catch (final SQLException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Update <code>database</code> using <code>changeLogFile</code> and
	 * <code>contexts</code>.
	 * 
	 * @param entityManagerFactory
	 *            The entity manager factory to use
	 * @param changeLogFile
	 *            The liquibase changelog file as a string.
	 * @param contexts
	 *            Comma delimited list of contexts to evaluate
	 * 
	 * @see #updateDatabase(PersistenceUnit, String, String)
	 */
	public static void updateDatabase(final EntityManagerFactory entityManagerFactory, final String changeLogFile,
			final String contexts) throws LiquibaseException {
		EntityManager em = null;
		try {
			// The update runs on the entity manager's own JDBC connection inside an open
			// transaction.
			em = entityManagerFactory.createEntityManager();
			em.getTransaction().begin();
			updateDatabase(createDatabaseObject(em.unwrap(Connection.class)), changeLogFile, contexts);
			em.getTransaction().commit();
		} finally {
			if (em != null) {
				// A transaction still active here means the update failed, so it is rolled back;
				// the entity manager is always closed.
				try {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
				} finally {
					em.close();
				}
			}
		}
	}

	/**
	 * Update the database of the actual persistence context using
	 * <code>changeLogFile</code> and <code>contexts</code>.
	 * 
	 * @param realm
	 *            The realm to use
	 * @param changeLogFile
	 *            The liquibase changelog file as a string.
	 * @param contexts
	 *            Comma delimited list of contexts to evaluate
	 * 
	 * @see #updateDatabase(PersistenceUnit, String, String)
	 */
	public static void updateDatabase(final JPARealm realm, final String changeLogFile, final String contexts)
			throws LiquibaseException {
		// Delegates through the realm's persistence unit, so the changelog runs against that
		// unit's entity manager factory.
		updateDatabase(realm.getPersistenceUnit(), changeLogFile, contexts);
	}

	/**
	 * Update <code>database</code> using <code>changeLogFile</code> and
	 * <code>contexts</code>.
	 * 
	 * @param database
	 *            The database to update
	 * @param changeLogFile
	 *            The liquibase changelog file as a string.
	 * @param contexts
	 *            Comma delimited list of contexts to evaluate
	 * 
	 * @see Liquibase#update(String)
	 */
	public static void updateDatabase(final Database database, final String changeLogFile, final String contexts)
			throws LiquibaseException {
		// The changelog is looked up first through this class's class loader and then through the
		// default accessor, so it can be found in this library or in the application classpath.
		final List<ResourceAccessor> l = new ArrayList<>();
		final ClassLoader cl = LiquibaseTools.class.getClassLoader();
		final ClassLoaderResourceAccessor accessor = new ClassLoaderResourceAccessor(cl);
		final ClassLoaderResourceAccessor accessor1 = new ClassLoaderResourceAccessor();
		l.add(accessor);
		l.add(accessor1);
		final CompositeResourceAccessor externalAccessor = new CompositeResourceAccessor(l);

		final Liquibase liquibase = new Liquibase(changeLogFile, externalAccessor, database);
		// Contexts are passed straight to Liquibase, so a null value applies no context filter.
		liquibase.update(contexts);
	}

	/**
	 * Update the database of <code>persistenceUnit</code> using
	 * <code>changeLogFile</code> and <code>contexts</code>.
	 * 
	 * @param persistenceUnit
	 *            The persistence unit to upgrade
	 * @param changeLogFile
	 *            The liquibase changelog file as a string.
	 * @param contexts
	 *            Comma delimited list of contexts to evaluate
	 * 
	 * @see Liquibase#update(String)
	 */
	public static void updateDatabase(final PersistenceUnit persistenceUnit, final String changeLogFile,
			final String contexts) throws LiquibaseException {
		updateDatabase(persistenceUnit.getEntityManagerFactory(), changeLogFile, contexts);
	}

	/**
	 * Update the database configured for <code>persistenceUnitName</code> using
	 * <code>changeLogFile</code> and <code>contexts</code>.
	 * 
	 * @param persistenceUnitName
	 *            The name of the persistence unit to update
	 * @param changeLogFile
	 *            The liquibase changelog file as a string.
	 * @param contexts
	 *            Comma delimited list of contexts to evaluate
	 * 
	 * @see Liquibase#update(String)
	 */
	public static void updateDatabase(final String persistenceUnitName, final String changeLogFile,
			final String contexts) throws LiquibaseException {
		// Creates a fresh entity manager factory for every call, and that factory is closed
		// here once the update finishes.
		final EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory(persistenceUnitName,
				new HashMap<String, Object>());
		try {
			updateDatabase(entityManagerFactory, changeLogFile, contexts);
		} finally {
			entityManagerFactory.close();
		}

	}

	/**
	 * Update the database provided changeLogFile and contexts
	 * 
	 * @param db_url
	 *            The JDBC url of the database
	 * @param changeLogFile
	 *            The liquibase changeLog file as string.
	 * @param contexts
	 *            Comma delimited list of contexts to evaluate
	 * 
	 * @see Liquibase#update(String)
	 */
	public static void updateDatabase(final String db_url, final String user, final String password,
			final String changeLogFile, final String contexts) throws LiquibaseException {
		// No schema is passed, so the driver's default schema is used.
		final Database database = createDatabaseObject(db_url, user, password, null);
		try {
			updateDatabase(database, changeLogFile, contexts);
		} finally {
			try {
				database.close();
			} catch (final LiquibaseException e) {
				// ignore
			}
		}
	}

}
