/*
 * Edits the application's main database connection (URL, driver class, user name, password and an
 * initialize-on-start flag) on a preferences page. createControl builds the widgets and then calls
 * update, which copies the current data source from DatabaseEnvironment into them and keeps the
 * password field in step with the user field. On commit, commitValues writes the fields back into
 * that data source, or into a new BasicDataSource when none exists, and hands it to
 * DatabaseEnvironment. The password is not kept on the data source but as a secret in
 * SecurityEnvironment, under an alias that DataSourceTools.getUniqueId derives from the data
 * source id and the user name.
 */
package de.obvara.stage.database.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.stage.database.BasicDataSource;
import de.obvara.stage.database.DataSourceTools;
import de.obvara.stage.database.DatabaseEnvironment;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import javax.sql.DataSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The preferences page for the database connection
 * 
 */
public class DatabasePreferencesPage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite cProperties;

	private TextViewer cUrl;

	private TextViewer cDriver;

	private TextViewer cUser;

	private TextViewer cPassword;

	private BooleanViewer cInitializeOnStart;

	public DatabasePreferencesPage() {
		super(Msg.getString("DatabasePreferencesPage.Title", new Object[0]));
	}

	protected void commitValues() {
		DataSource dataSource = DatabaseEnvironment.get().getDataSource();
		// With no data source configured yet, a new BasicDataSource is made, so the first commit
		// creates the connection rather than doing nothing.
		if (dataSource == null) {
			dataSource = new BasicDataSource();
			// the id the main data source is kept and found under (its password alias too)
			((BasicDataSource) dataSource).setId(DatabaseEnvironment.BINDING_NAME);
		}
		// Only a BasicDataSource takes the field values; any other DataSource is passed back to
		// setDataSource unchanged, matching update, which disables the fields for that case.
		if (dataSource instanceof BasicDataSource) {
			BasicDataSource bds = (BasicDataSource) dataSource;
			bds.setUrl((String) cUrl.getValue());
			bds.setDriverClassName((String) cDriver.getValue());
			bds.setUsername((String) cUser.getValue());
			String password = (String) cPassword.getValue();
			// The alias is built from the user name just set, the same pairing updatePassword
			// reads with, so a password typed for user "app" is stored under the alias for "app".
			String alias = DataSourceTools.getUniqueId(bds.getId(), bds.getUsername());
			// An empty password clears the stored secret for this alias instead of saving an empty
			// one.
			if (StringTools.isEmpty(password)) {
				SecurityEnvironment.get().clearSecret(alias);
			} else {
				SecurityEnvironment.get().setSecret(alias, Secret.hideTrimmed(password.toCharArray()), true);
			}
			bds.setInitializeOnStart(cInitializeOnStart.getValue());
		}
		DatabaseEnvironment.get().setDataSource(dataSource);
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		control.setLayout(layout);
		{
			cProperties = new Composite(control, SWT.NONE);
			GridLayout flAttributes = new GridLayout(2, false);
			SWTTools.configureLayout(flAttributes, false);
			cProperties.setLayout(flAttributes);
			GridData bdAttributes = new GridData(SWT.FILL, SWT.NONE, true, false);
			cProperties.setLayoutData(bdAttributes);
			{
				Label ldUrl = new Label(cProperties, SWT.NONE);
				ldUrl.setText(Msg.getString("DatabasePreferencesPage.Url", new Object[0]));
				cUrl = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER);
				GridData bdUrl = new GridData(SWT.FILL, SWT.NONE, true, false);
				cUrl.getControl().setLayoutData(bdUrl);
			}
			{
				Label ldDriver = new Label(cProperties, SWT.NONE);
				ldDriver.setText(Msg.getString("DatabasePreferencesPage.Driver", new Object[0]));
				cDriver = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER);
				GridData bdDriver = new GridData(SWT.FILL, SWT.NONE, true, false);
				cDriver.getControl().setLayoutData(bdDriver);
			}
			{
				Label ldUser = new Label(cProperties, SWT.NONE);
				ldUser.setText(Msg.getString("DatabasePreferencesPage.User", new Object[0]));
				cUser = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER);
				GridData bdUser = new GridData(SWT.FILL, SWT.NONE, true, false);
				cUser.getControl().setLayoutData(bdUser);
			}
			{
				Label ldPassword = new Label(cProperties, SWT.NONE);
				ldPassword.setText(Msg.getString("DatabasePreferencesPage.Password", new Object[0]));
				cPassword = new TextViewer(cProperties, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
				GridData bdPassword = new GridData(SWT.FILL, SWT.NONE, true, false);
				cPassword.getControl().setLayoutData(bdPassword);
			}
			{
				// The check box belongs to the outer control, not cProperties, so it spans the
				// full width below the two-column grid and is outside the enable state update sets
				// on cProperties.
				cInitializeOnStart = new BooleanViewer(control, SWT.CHECK);
				cInitializeOnStart.setText(Msg.getString("DatabasePreferencesPage.InitializeOnStart", new Object[0]));
				GridData bdRepair = new GridData(SWT.FILL, SWT.NONE, true, false);
				cInitializeOnStart.getControl().setLayoutData(bdRepair);
			}
		}
		// Runs after every viewer exists, since update writes into all of them.
		update();
	}

	@Override
	protected boolean pageCommit() {
		// Values go into the environment before the superclass commit runs.
		commitValues();
		return super.pageCommit();
	}

	/**
	 * With no data source the fields stay empty but enabled, so a new connection can be entered; a
	 * data source that is not a BasicDataSource disables them because commitValues cannot write to
	 * it.
	 */
	protected void update() {
		DataSource dataSource = DatabaseEnvironment.get().getDataSource();
		boolean enable = true;
		if (dataSource != null) {
			if (dataSource instanceof BasicDataSource) {
				final BasicDataSource bds = (BasicDataSource) dataSource;
				cUrl.setValue(bds.getUrl());
				cDriver.setValue(bds.getDriverClassName());
				cUser.setValue(bds.getUsername());
				// Each edit of the user name reloads the password stored for the new name, so the
				// password field always shows the secret for the user currently typed.
				cUser.addValueChangedListener(new IValueChangedListener() {

					public void valueChanged(ValueChangedEvent e) {
						updatePassword(bds);
					}
				});
				updatePassword(bds);
				cInitializeOnStart.setValue(bds.isInitializeOnStart());
			} else {
				enable = false;
			}
		}
		SWTTools.setEnabled(cProperties, enable);
	}

	/**
	 * A null user name empties the password field; otherwise the secret under the data source id
	 * and user alias is shown as text, with an empty-string default passed to
	 * CryptoTools.getString.
	 */
	protected void updatePassword(BasicDataSource bds) {
		String user = (String) cUser.getValue();
		if (user == null) {
			cPassword.setValue(null);
		} else {
			String alias = DataSourceTools.getUniqueId(bds.getId(), user);
			Secret secret = SecurityEnvironment.get().getSecret(alias);
			cPassword.setValue(CryptoTools.getString(secret, ""));
		}
	}

}
