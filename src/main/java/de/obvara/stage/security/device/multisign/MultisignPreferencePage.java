/*
 * Preference page for the multisign signer, holding a hash algorithm selector, a signature label,
 * a viewer for host, port, user and password, and a red warning label. basicUpdateView loads host,
 * port and user from the "args" preference node and the password from the page's own preferences
 * into the viewer. pageCommit writes these values back the same way. updateState shows the warning
 * when the selected digest algorithm's SigGDates expiration date has passed, and it runs after
 * each view update and on each selection change. createControl has to run first, since the other
 * methods use the widgets it creates.
 */
package de.obvara.stage.security.device.multisign;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;
import com.rentatix.security.device.common.signing.CommonStageSignerPreferencePage;

import de.obvara.security.digest.swt.HashAlgorithmSelector;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MultisignPreferencePage extends CommonStageSignerPreferencePage {

	/**
	 * The id string of this page
	 */
	public static final String ID = "de.obvara.stage.security.device.multisign.MultisignPreferencePage";

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Carries the four connection keys (host, port, user, password) that basicUpdateView and
	 * pageCommit exchange with the preferences.
	 */
	private MultisignDigestSignerArgsViewer cCallViewer;

	private HashAlgorithmSelector cHashAlgorithm;

	private Label cWarning;

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		IPreferences args = getPreferences().node("args");
		String host = args.get("host");
		int port = args.getInt("port");
		String user = args.get("user");
		// Unlike host, port and user, the password sits directly in the page's preferences rather
		// than in the "args" node; pageCommit writes it to the same place.
		Secret password = PreferencesTools.getSecret(getPreferences(), "password",
				Secret.EMPTY);
		IArgs callArgs = Args.create();
		callArgs.put("host", host);
		callArgs.put("port", port);
		callArgs.put("user", user);
		callArgs.put("password", password);
		cCallViewer.setValue(callArgs);
		updateState();
	}

	protected boolean checkDigestAlgorithm() {
		// The comparison is strict, so the algorithm still passes on the expiration instant
		// itself. Once the current time is past the expiration date, this returns false and the
		// warning appears.
		if (new Date().after(SigGDates.getExpirationDateForDigestAlgorithm(cHashAlgorithm
				.getSelected()))) {
			return false;
		}
		return true;
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = createControlScrolledPanel(parent, 2);
		cHashAlgorithm = (HashAlgorithmSelector) createHashAlgorithmSelector(panel);
		cHashAlgorithm.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateState();
			}
		});
		createSignatureLabel(panel);
		createSeparator(panel);
		cCallViewer = new MultisignDigestSignerArgsViewer(panel, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		cCallViewer.getControl().setLayoutData(gd);
		createWarning(panel);
	}

	private void createWarning(Composite parent) {
		cWarning = GridLayoutTools.createWrappingLabel(parent, SWT.NONE);
		cWarning.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		// The cast needs the label's layout data to be a GridData. A span of 2 matches the
		// viewer's, so the warning gets the full row.
		GridData gd = (GridData) cWarning.getLayoutData();
		gd.horizontalSpan = 2;
		cWarning.setLayoutData(gd);
		cWarning.setText(Msg.getString("MultisignPreferencePage.warning.label")); //$NON-NLS-1$
	}

	@Override
	protected CommonStageSignerFactory getFactory() {
		// The factory is looked up by ID on every call rather than cached.
		return (CommonStageSignerFactory) Outlet.get().lookupFactory(
				MultisignDigestSignerFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		IPreferences args = getPreferences().node("args");
		IArgs callArgs = cCallViewer.getValue();
		String host = ArgTools.getString(callArgs, "host", null);
		// Empty values are removed rather than stored, so the "args" node holds no blank keys.
		if (StringTools.isEmpty(host)) {
			args.remove("host");
		} else {
			args.put("host", host);
		}
		int port = ArgTools.getInt(callArgs, "port", 0);
		// Port 0 means not set; for example, a cleared port that comes back as 0 removes the key.
		if (port == 0) {
			args.remove("port");
		} else {
			args.put("port", port);
		}
		String user = ArgTools.getString(callArgs, "user", null);
		if (StringTools.isEmpty(user)) {
			args.remove("user");
		} else {
			args.put("user", user);
		}
		Secret password = ArgTools
				.getSecretHide(callArgs, "password", Secret.EMPTY);
		// The password is always written, even as Secret.EMPTY, and is never removed like the
		// other keys.
		PreferencesTools.putSecret(getPreferences(), "password", password);
		// The superclass commit runs only after all connection values have been written.
		return super.pageCommit();
	}

	protected void updateState() {
		boolean warningVisible = false;
		// The warning is visible exactly when the digest check fails and is hidden again once a
		// valid algorithm is selected.
		if (!checkDigestAlgorithm()) {
			warningVisible = true;
		}
		this.cWarning.setVisible(warningVisible);
	}
}
