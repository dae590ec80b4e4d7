/*
 * Provides a DataSource whose delegate is chosen on every call: getImpl looks up a JNDI binding
 * under java:comp/env/ plus the id and, if none is found, uses an embedded dbcp2 pool configured
 * through configure or the setters. Each connection request first runs initialize, which fires a
 * StartedEvent to registered listeners once; start does the same early when initializeOnStart is
 * set. The embedded pool takes its password from the password provider only when dbcp builds its
 * connection factory, so a password from the configuration or a secret looked up by id and user is
 * applied lazily. serialize writes back the configured attributes except the password.
 */
package de.obvara.stage.database;

import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.eventbus.EventBus;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp2.ConnectionFactory;

/**
 * A basic data source based upon apache commons dbcp.
 * <p>
 * If a data source is bound via JNDI under this data source's id, that one
 * is used; otherwise the self contained dbcp implementation is used.
 * </p>
 */
@BeanComponent(role = "container.lifecycle")
public class BasicDataSource extends DataSourceProxy<DataSource> implements
		IElementConfigurable, IElementSerializable, INotificationSupport,
		IStartStop, IIdentifiable {

	/**
	 * Embedded dbcp pool with auto-commit off by default, which sets the password just before dbcp
	 * creates its connection factory.
	 */
	private final class BasicDataSourceImpl extends
			org.apache.commons.dbcp2.BasicDataSource {
		public BasicDataSourceImpl() {
			setDefaultAutoCommit(false);
		}

		@Override
		protected ConnectionFactory createConnectionFactory() throws SQLException {
			if (getPasswordProvider() != null) {
				Secret password = getPasswordProvider().getPassword();
				// An empty secret leaves whatever password the pool already holds unchanged.
				if (!CryptoTools.isEmpty(password)) {
					try {
						// Writes through the outer instance's pool field, which refers to this
						// object unless setBasicDataSource has replaced it.
						getBasicDataSource().setPassword(
								password.getString());
					} catch (GeneralSecurityException e) {
						// Wrapping the decryption failure lets it propagate through dbcp's
						// SQLException-based creation path.
						throw new SQLException(e);
					}
				}
			}
			return super.createConnectionFactory();
		}
	}

	public static final String ATTR_ID = "id";

	public static final String ATTR_DRIVER = "driver";

	public static final String ATTR_PASSWORD = "password";

	public static final String ATTR_URL = "url";

	public static final String ATTR_USER = "user";

	public static final String ATTR_INITIALIZEONSTART = "initializeOnStart";

	/**
	 * Prefixed to the id for the JNDI name; an id of "main" gives "java:comp/env/main".
	 */
	private static final String PREFIX_JAVA_COMP_ENV = "java:comp/env/";

	private final ILogger Log = PACKAGE.Log;

	/**
	 * Routes start and stop through CommonStartStop, which calls back into basicStart and
	 * basicStop.
	 */
	private final CommonStartStop lifecycleHandler = new CommonStartStop() {

		@Override
		protected void basicStart() {
			BasicDataSource.this.basicStart();
		}

		@Override
		protected void basicStop() {
			BasicDataSource.this.basicStop();
		}
	};

	/**
	 * Guarded by the synchronized initialize; setInitialized changes it without locking and
	 * without firing any event.
	 */
	private boolean initialized;

	private boolean initializeOnStart;

	private final EventDispatcher eventDispatcher;

	/**
	 * Holds the URL as configured; the pool receives the evaluated form from setUrl, and getUrl
	 * and serialize return this unevaluated text.
	 */
	private String urlTemplate;

	private IPasswordProvider passwordProvider;

	private String id;

	/**
	 * The d/s containing the runtime details used to define a concrete
	 * datasource.
	 */
	private org.apache.commons.dbcp2.BasicDataSource basicDataSource;

	/**
	 * Installs the embedded pool before anything else, because the setters called by configure
	 * write into it.
	 */
	public BasicDataSource() {
		super();
		setBasicDataSource(new BasicDataSourceImpl());
		eventDispatcher = new EventDispatcher(this);
		EventBus.get().register(this);
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Fired once per initialize run; listeners see this data source as the event's origin.
	 */
	protected void basicInitialize() {
		triggerEvent(new StartedEvent(this));
	}

	protected void basicStart() {
		if (isInitializeOnStart()) {
			initialize();
		}
	}

	protected void basicStop() {
	}

	/**
	 * Absent attributes come back as null and are passed to the setters unchanged.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		String id = element.attributeValue(ATTR_ID, null);
		String driver = element.attributeValue(ATTR_DRIVER, null);
		String url = element.attributeValue(ATTR_URL, null);
		String user = element.attributeValue(ATTR_USER, null);
		String password = element.attributeValue(ATTR_PASSWORD, null);
		boolean initializeOnStart = ElementTools.getBoolean(element,
				ATTR_INITIALIZEONSTART, false);
		setId(id);
		setDriverClassName(driver);
		setUrl(url);
		setUsername(user);
		// Without a configured password the current provider stays, which by default reads the
		// secret from SecurityEnvironment.
		if (!StringTools.isEmpty(password)) {
			// security, add an explicit constant password provider if the
			// password is given in the configuration
			setPasswordProvider(new ConstantPasswordProvider(password.toCharArray()));
		}
		setInitializeOnStart(initializeOnStart);
	}

	/**
	 * The d/s containing the runtime details used to define a concrete
	 * datasource.
	 * 
	 */
	protected org.apache.commons.dbcp2.BasicDataSource getBasicDataSource() {
		return basicDataSource;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Initialization happens before delegation, so the first caller runs the StartedEvent
		// listeners on its own thread before getting a connection.
		initialize();
		return super.getConnection();
	}

	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		initialize();
		return super.getConnection(username, password);
	}

	public String getDriverClassName() {
		return getBasicDataSource().getDriverClassName();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	protected DataSource getImpl() {
		// The JNDI lookup is repeated on every getImpl call, so every connection request and every
		// proxied method pays for it.
		Object impl = lookupDataSource();
		if (impl == null) {
			// use self contained implementation
			impl = getBasicDataSource();
		}
		return (DataSource) impl;
	}

	public IPasswordProvider getPasswordProvider() {
		if (passwordProvider == null) {
			// Created on first access; for id "main" and user "app" it asks SecurityEnvironment
			// for the secret "datasource/main/app".
			passwordProvider = new IPasswordProvider() {

				@Override
				public Secret getPassword() {
					String uniqueId = DataSourceTools.getUniqueId(
							getId(), getUsername());
					return SecurityEnvironment.get()
							.getSecret(uniqueId);
				}
			};
		}
		return passwordProvider;
	}

	public String getUrl() {
		return urlTemplate;
	}

	public String getUsername() {
		return getBasicDataSource().getUsername();
	}

	/**
	 * The flag is set before basicInitialize, so a listener that itself calls getConnection
	 * returns here immediately instead of firing again; if a listener throws, the flag still stays
	 * true.
	 */
	protected synchronized void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		basicInitialize();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isInitializeOnStart() {
		return initializeOnStart;
	}

	public boolean isStarted() {
		return lifecycleHandler.isStarted();
	}

	/**
	 * Look up the real data source.
	 */
	protected DataSource lookupDataSource() {
		InitialContext context = null;
		try {
			context = new InitialContext();
			DataSource ds = (DataSource) context.lookup(PREFIX_JAVA_COMP_ENV
					+ getId());
			// A binding that resolves to this proxy would make getImpl delegate to itself, so it
			// is treated as not bound.
			if (ds == this) {
				return null;
			}
			return ds;
		} catch (NamingException e) {
			Log.warn(e.getMessage(), e);
			return null;
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (NamingException e) {
					Log.debug(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The password attribute is not written, so a configuration reloaded from this output
		// relies on the default SecretEnvironment-based provider.
		element.setName("object");
		element.setAttributeValue("bean-id", getId());
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue(ATTR_ID, getId());
		element.setAttributeValue(ATTR_DRIVER, getDriverClassName());
		element.setAttributeValue(ATTR_URL, getUrl());
		element.setAttributeValue(ATTR_USER, getUsername());
		element.setAttributeValue(ATTR_INITIALIZEONSTART,
				String.valueOf(isInitializeOnStart()));
	}

	/**
	 * The d/s containing the runtime details used to define a concrete
	 * datasource.
	 * 
	 */
	protected void setBasicDataSource(
			org.apache.commons.dbcp2.BasicDataSource bds) {
		this.basicDataSource = bds;
	}

	public void setDriverClassName(String driverClazzName) {
		getBasicDataSource().setDriverClassName(driverClazzName);
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Resetting to false allows the next initialize to fire another StartedEvent.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setInitializeOnStart(boolean initializeOnStart) {
		this.initializeOnStart = initializeOnStart;
	}

	/**
	 * @param passwordProvider
	 *            the passwordProvider to set
	 */
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	/**
	 * The template is evaluated with empty arguments; when evaluation fails, the raw template is
	 * passed to the pool as the URL.
	 */
	public void setUrl(String urlTemplate) {
		this.urlTemplate = urlTemplate;
		String url = null;
		try {
			url = (String) TemplateEvaluator.get().evaluate(urlTemplate,
					Args.create());
		} catch (EvaluationException e) {
			Log.warn("Cannot evaluate database URL template (" + e.getMessage()
					+ ")");
			url = urlTemplate;
		}
		getBasicDataSource().setUrl(url);
	}

	public void setUsername(String username) {
		getBasicDataSource().setUsername(username);
	}

	/**
	 * Starting and stopping go through CommonStartStop, which decides whether basicStart and
	 * basicStop run.
	 */
	public void start() throws ComponentException {
		lifecycleHandler.start();
	}

	public void stop() throws ComponentException {
		lifecycleHandler.stop();
	}

	@Override
	public boolean stopRequested(Set services) {
		return lifecycleHandler.stopRequested(services);
	}

	public void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}
}
