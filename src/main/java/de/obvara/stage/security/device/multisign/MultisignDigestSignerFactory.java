/*
 * Builds signers for a multisign device. basicCreateInstance first fills in the stored password
 * when the caller's args lack one. It then gets the device for MultisignDeviceProvider through
 * DeviceTools and asks that device for an ISigner application, passing the same args. The password
 * lives in a field that preferencesRestore reads from the "password" preference and
 * preferencesStore writes back. Until a restore or setPassword runs, that field is null.
 */
package de.obvara.stage.security.device.multisign;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.multisign.MultisignSigner;
import de.obvara.security.device.multisign.device.MultisignDeviceProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

public class MultisignDigestSignerFactory extends CommonStageSignerFactory {

	/**
	 * The id string of this factory
	 */
	public static final String ID = "de.obvara.stage.security.device.multisign.MultisignDigestSignerFactory";

	@SuppressWarnings("unused")
	private static IMessageBundle Msg = PACKAGE.Messages;

	private Secret password;

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Only a missing or null entry is filled, so a password passed explicitly, even an empty
		// one, is kept; the caller's args object is changed in place.
		if (args.get("password") == null) {
			args.put("password", getPassword());
		}
		return (ISigner) createDevice(args).createApplication(ISigner.class.getName(), args);
	}

	protected IDevice createDevice(IArgs args) throws ObjectCreationException {
		// The args are ignored here; the device is chosen by the provider class alone.
		return DeviceTools.toDevice(MultisignDeviceProvider.class, null);
	}

	public Secret getPassword() {
		return password;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return MultisignSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	protected void preferencesRestore(IPreferences preferences) {
		super.preferencesRestore(preferences);
		// Secret.EMPTY is the fallback when no password is stored under this key.
		password = PreferencesTools.getSecret(preferences, "password", Secret.EMPTY);
	}

	@Override
	protected void preferencesStore(IPreferences preferences) {
		super.preferencesStore(preferences);
		PreferencesTools.putSecret(preferences, "password", password);
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	@Override
	public boolean supportsPkcs1() {
		// PKCS#1 is reported as unsupported, so only the digest algorithms listed by
		// MultisignSigner are offered.
		return false;
	}
}
