package de.obvara.stage.database;

import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.yalf.api.ILogger;

import javax.sql.DataSource;

/**
 * An environment / component to control database related resources.
 * 
 * 
 */
public class DatabaseEnvironment implements IPreferencesSupport {

	public static final String BINDING_NAME = "jdbc/main";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The most recently constructed instance; it is null until one is created.
	 */
	private static DatabaseEnvironment INSTANCE;

	public static DatabaseEnvironment get() {
		return INSTANCE;
	}

	private IPreferences preferences;

	public DatabaseEnvironment() {
		INSTANCE = this;
	}

	/**
	 * Defaults are written into the "DEFAULT" restricted view, not into the returned node itself.
	 */
	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences preferences = root.node(name);
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	/**
	 * Returns the default (main) data source for this application instance.
	 * 
	 * @return The general purpose data source.
	 */
	public DataSource getDataSource() {
		// always use main binding
		return (DataSource) BeanContainer.get().lookupBean(BINDING_NAME,
				DataSource.class);
	}

	/**
	 * Answer my configuration storage.
	 * 
	 * The <code>preferencesName</code> defines the node inside the
	 * preferences root used for this component. You may overwrite
	 * {@link #getPreferencesName()} in order to provide your own name.
	 * 
	 * @return The named node inside the preferences hierarchy.
	 */
	public final IPreferences getPreferences() {
		// Created lazily and not synchronized, so concurrent first calls may each create a node.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * The base id of the preferences in the storage.
	 * <p>
	 * The base id may be overwritten by the subclass if necessary.
	 * </p>
	 * 
	 * @return The base id
	 */
	protected String getPreferencesName() {
		return "com.rentatix.app.database";
	}

	/**
	 * Define the defaults for preferences lookup.
	 * 
	 * @param preferences
	 */
	protected void preferencesInit(IPreferences preferences) {
	}

	/**
	 * Replaces any existing bean under "jdbc/main" and lets extensions update it. A data source
	 * that is already started is restarted to pick up the change; one that is not started is left
	 * stopped.
	 */
	public void setDataSource(DataSource dataSource) {
		// always override main binding
		BeanContainer.get().registerBean(BINDING_NAME, null, dataSource);
		BeanExtensions.extensionUpdate(dataSource);
		if (dataSource instanceof IStartStop) {
			IStartStop startStop = ((IStartStop) dataSource);
			if (startStop.isStarted()) {
				startStop.stop();
				startStop.start();
			}
		}
	}
}
