/*
 * Preferences page for the SignMe environment: the portal address, the service address and
 * credentials, and the partner credentials and role. basicUpdateView fills the widgets from
 * SignMeEnvironment.get(), and pageCommit writes them back under the "portal", "service" and
 * "partner" preference nodes. Both passwords are stored as hidden secrets. createControl must run
 * before any view update because it creates every viewer that basicUpdateView writes to, and it
 * triggers the first update itself once the widgets exist.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.device.signme.common.SignMeEnvironment;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.GeneralSecurityException;
import java.util.prefs.BackingStoreException;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SignMeEnvironmentPreferencesPage extends CommonPreferencesPage {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Each viewer below holds exactly one preference value written in pageCommit.
	 */
	private TextViewer cPortalAddress;

	private TextViewer cServiceAddress;

	private TextViewer cServiceUser;

	private TextViewer cServicePassword;

	private TextViewer cPartnerUser;

	private TextViewer cPartnerPassword;

	private ComboViewer cPartnerRole;

	public SignMeEnvironmentPreferencesPage() {
		super();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		SignMeEnvironment it = SignMeEnvironment.get();
		cPortalAddress.setValue(it.getPortalAddress());
		cServiceAddress.setValue(it.getServiceAddress());
		cServiceUser.setValue(it.getServiceUsername());
		// A missing secret leaves the password field untouched. If the secret cannot be decoded,
		// the error is logged as a warning and the field is cleared, so the page still opens.
		Secret secret = it.getServicePassword();
		if (secret != null) {
			try {
				cServicePassword.setValue(secret.getString());
			} catch (GeneralSecurityException e) {
				Log.log(Level.WARN, e.getMessage(), e);
				cServicePassword.setValue("");
			}
		}
		cPartnerUser.setValue(it.getPartnerUsername());
		// Same handling as the service password, reusing the same local variable.
		secret = it.getPartnerPassword();
		if (secret != null) {
			try {
				cPartnerPassword.setValue(secret.getString());
			} catch (GeneralSecurityException e) {
				Log.log(Level.WARN, e.getMessage(), e);
				cPartnerPassword.setValue("");
			}
		}
		cPartnerRole.setSelection(new StructuredSelection(it.getPartnerRole()));
	}

	@Override
	public void createControl(Composite parent) {
		// The outer composite has two columns; setControl registers it as the page control before
		// the groups are added.
		Composite control = new Composite(parent, SWT.NONE);
		{
			GridLayout layout = new GridLayout(2, false);
			SWTTools.configureLayout(layout, false);
			control.setLayout(layout);
		}
		setControl(control);
		{
			Group group = new Group(control, SWT.NONE);
			{
				GridLayout layout = new GridLayout(2, false);
				GridLayoutTools.configureLayout(layout, true);
				group.setLayout(layout);
			}
			// Each group spans both outer columns and grabs space in both directions, so the three
			// groups stack vertically at full width.
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			group.setText(Msg.getString("SignMeEnvironmentPreferencesPage.portalGroup.label")); //$NON-NLS-1$
			{
				Label label = new Label(group, SWT.NONE);
				label.setText(Msg
						.getString("SignMeEnvironmentPreferencesPage.portalAddress.label")); //$NON-NLS-1$
			}

			{
				cPortalAddress = new TextViewer(group, SWT.BORDER);
				cPortalAddress.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
			}
		}
		{
			Group group = new Group(control, SWT.NONE);
			{
				GridLayout layout = new GridLayout(2, false);
				GridLayoutTools.configureLayout(layout, true);
				group.setLayout(layout);
			}
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			group.setText(Msg.getString("SignMeEnvironmentPreferencesPage.serviceGroup.label")); //$NON-NLS-1$
			{
				Label label = new Label(group, SWT.NONE);
				label.setText(Msg
						.getString("SignMeEnvironmentPreferencesPage.serviceAddress.label")); //$NON-NLS-1$
			}
			{
				cServiceAddress = new TextViewer(group, SWT.BORDER);
				cServiceAddress.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
			}
			{
				Label label = new Label(group, SWT.NONE);
				label.setText(Msg
						.getString("SignMeEnvironmentPreferencesPage.serviceUser.label")); //$NON-NLS-1$
			}
			{
				cServiceUser = new TextViewer(group, SWT.BORDER);
				cServiceUser.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
			}
			{
				Label label = new Label(group, SWT.NONE);
				label.setText(Msg
						.getString("SignMeEnvironmentPreferencesPage.servicePassword.label")); //$NON-NLS-1$
			}
			{
				// SWT.PASSWORD masks the characters typed in.
				cServicePassword = new TextViewer(group, SWT.BORDER | SWT.PASSWORD);
				cServicePassword.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
			}
		}
		{
			Group group = new Group(control, SWT.NONE);
			{
				GridLayout layout = new GridLayout(2, false);
				GridLayoutTools.configureLayout(layout, true);
				group.setLayout(layout);
			}
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			group.setText(Msg.getString("SignMeEnvironmentPreferencesPage.partnerGroup.label")); //$NON-NLS-1$
			{
				Label label = new Label(group, SWT.NONE);
				label.setText(Msg
						.getString("SignMeEnvironmentPreferencesPage.partnerUser.label")); //$NON-NLS-1$
			}
			{
				cPartnerUser = new TextViewer(group, SWT.BORDER);
				cPartnerUser.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
			}
			{
				Label label = new Label(group, SWT.NONE);
				label.setText(Msg
						.getString("SignMeEnvironmentPreferencesPage.partnerPassword.label")); //$NON-NLS-1$
			}
			{
				cPartnerPassword = new TextViewer(group, SWT.BORDER | SWT.PASSWORD);
				cPartnerPassword.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
			}
			{
				Label label = new Label(group, SWT.NONE);
				label.setText(Msg
						.getString("SignMeEnvironmentPreferencesPage.partnerRole.label")); //$NON-NLS-1$
			}
			{
				cPartnerRole = new ComboViewer(group, SWT.BORDER | SWT.READ_ONLY);
				cPartnerRole.getCombo().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
				cPartnerRole.setContentProvider(new ArrayContentProvider());
				// Only these two roles can be selected because the combo is read-only. The first
				// role is selected as the default until the view update replaces it with the
				// stored role.
				String[] roles = new String[] { "PARTNER", "PARTNER_EXIDENT" };
				cPartnerRole.setInput(roles);
				cPartnerRole.setSelection(new StructuredSelection(roles[0]));
			}
		}
		// The view update runs only after every viewer field above has been assigned.
		updateView();
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// The environment serves as the preferences support for this page.
		return SignMeEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// Layout written: portal/address; service/address, username, password; partner/username,
		// password, role. The password values are converted with toCharArray, so those viewers
		// must hold non-null Strings.
		IPreferences it = getPreferences();
		IPreferences node;
		node = it.node("portal");
		node.put("address", (String) cPortalAddress.getValue());
		node = it.node("service");
		node.put("address", (String) cServiceAddress.getValue());
		node.put("username", (String) cServiceUser.getValue());
		// The plain text is wrapped with Secret.hide before PreferencesTools stores it.
		PreferencesTools.putSecret(node, "password",
				Secret.hide(((String) cServicePassword.getValue()).toCharArray()));
		node = it.node("partner");
		node.put("username", (String) cPartnerUser.getValue());
		PreferencesTools.putSecret(node, "password",
				Secret.hide(((String) cPartnerPassword.getValue()).toCharArray()));
		// Stores the first, and for this read-only combo the only, selected role string.
		node.put("role",
				(String) ((IStructuredSelection) cPartnerRole.getSelection())
						.getFirstElement());
		// migration
		try {
			// Drops the whole "endpoint" node under the root. If that throws a
			// BackingStoreException, the next removal is skipped, but the commit still proceeds.
			it.node("endpoint").removeNode();
			// node still points at "partner" here, so this removes partner's "user" key, which is
			// a different key from the "username" written above.
			node.remove("user");
		} catch (BackingStoreException e) {
		}
		return super.pageCommit();
	}
}
