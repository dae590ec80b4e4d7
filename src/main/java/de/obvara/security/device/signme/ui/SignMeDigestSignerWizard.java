/*
 * Wizard that drives SignMe signing through a single SignMePortalGuardedSignActivity, created on
 * first access and shared by every page through getActivity. Creating the activity also creates
 * the SignMe device from the wizard arguments. basicStart then picks the pages: if the activity
 * has no device, only the invalid-environment page is added; otherwise the username, portal
 * registration, confirmation, signature and verification pages are added in that order.
 */
package de.obvara.security.device.signme.ui;

import de.obvara.security.device.signme.activity.SignMePortalGuardedSignActivity;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.BrowserUI;

/**
 * Wizard bringing the user through the sign process per {@link IStageSigner}.
 */
public class SignMeDigestSignerWizard extends
		SignMeAbstractDigestSignerWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private SignMePortalGuardedSignActivity activity;

	public SignMeDigestSignerWizard(
			SignMeDigestSignerWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();

		// Calling getActivity here forces device creation before any page is chosen.
		if (getActivity().getDevice() == null) {
			this.addPage(new SignMeInvalidEnvironmentPage());
		} else {
			this.addPage(new SignMeUsernamePage());
			this.addPage(new SignMePortalRegistrationPage());
			this.addPage(new SignMeRegistrationConfirmationPage());
			this.addPage(new SignMePrincipalsSignaturePage());
			this.addPage(new SignMeVerificationPage());
		}
	}

	/**
	 * Lazily builds the activity once and caches it in the field. If device creation throws,
	 * setDevice and setUsername are skipped and a creationFailed message carrying the error text
	 * is stored on the activity instead.
	 */
	protected SignMePortalGuardedSignActivity getActivity() {
		if (activity != null) {
			return activity;
		}
		activity = new SignMePortalGuardedSignActivity();
		activity.setCallbackUriProvider(BrowserUI.DEFAULT_CALLBACK_URI_PROVIDER);
		try {
			SignMeDevice device = (SignMeDevice) SignMeTools
					.createDevice(getArgs());
			// Stores the device under "device" in the wizard arguments so it can be read back from
			// there as well.
			getArgs().put("device", device);
			// Null when the arguments hold no "username" entry.
			String username = ArgTools.getString(getArgs(), "username", null);
			activity.setDevice(device);
			activity.setUsername(username);
		} catch (Exception e) {
			String message = SignMeTools.getErrorMessage(e);
			activity.setMessage(Msg.getString(
					"SignMeDigestSignerWizard.error.creationFailed", message));
		}
		return activity;
	}
}
