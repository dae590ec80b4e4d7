/*
 * Builds signers that sign through a remote Gears service. Configuration comes from
 * preferencesRestore: service URL, optional basic-auth user and password, and an optional client
 * certificate filter. basicCreateInstance combines it with the call arguments: it gets or creates
 * the GearsDevice for the URL from the registered GearsDeviceProvider, sets or clears that
 * device's client certificate, copies the arguments, applies presets and a credential to the copy,
 * and asks the device for an ISigner. Presets are taken from the "device" argument first, then
 * from "presets", then from a default id.
 */
package de.obvara.security.device.gears.processor;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.gears.app.signature.GearsSignerFactory;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

/**
 * The stage signer factory for the Gears remote signing service: it creates the
 * signer on the {@link GearsDevice} for the configured URL, with the configured
 * basic authentication and client certificate and the chosen presets.
 */
public class GearsDigestSignerFactory extends CommonStageSignerFactory {

	public static final String ID = GearsDigestSignerFactory.class.getName();

	public static final String ARG_DEVICE = "device"; //$NON-NLS-1$

	public static final String ARG_PRESETS = "presets"; //$NON-NLS-1$

	/**
	 * Returned by getSupportedHashAlgorithmNames; the list from Arrays.asList is fixed-size, so
	 * callers cannot add or remove names.
	 */
	public static final Collection<String> SUPPORTED_HASH_ALGORITHMS = Arrays.asList(
			"SHA256", "SHA384", "SHA512"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The presets named in the "device" argument (an args with "presets" or the
	 * presets id itself), if any.
	 */
	public static Optional<GearsSignerPresets> extractPresetsFromDevice(IArgs args) {
		// No args, a "device" value that is neither IArgs nor String, or an empty id all give an
		// empty Optional. Example: device = {presets: "p1"} and device = "p1" both look up "p1".
		if (args == null) {
			return Optional.empty();
		}
		Object device = args.get(ARG_DEVICE);
		String id = null;
		if (device instanceof IArgs) {
			id = ArgTools.getString((IArgs) device, ARG_PRESETS, null);
		} else if (device instanceof String) {
			id = (String) device;
		}
		if (StringTools.isEmpty(id)) {
			return Optional.empty();
		}
		return GearsSignerPresets.lookupPresetsById(id);
	}

	private String url;

	private boolean useBasicAuth;

	private String basicAuthUserName;

	private Secret basicAuthPassword;

	private boolean useClientCert;

	private String clientCert;

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// preferencesRestore must have supplied a non-empty "url" preference, otherwise no device
		// can be chosen.
		if (StringTools.isEmpty(url)) {
			throw new ObjectCreationException("Gears service url missing"); //$NON-NLS-1$
		}
		GearsDeviceProvider provider = (GearsDeviceProvider) DeviceTools
				.toDeviceProvider(GearsDeviceProvider.class);
		GearsDevice device;
		try {
			// The provider returns an already registered device for the same URL text, so
			// factories configured with one URL work on the same device.
			device = provider.createDevice(new URL(url));
		} catch (MalformedURLException e) {
			throw new ObjectCreationException(e);
		}
		// Set on that possibly shared device, replacing whatever an earlier call set; cleared to
		// null when client certificates are off or no usable certificate is found.
		device.setClientCertificate(useClientCert ? lookupClientCertificate() : null);
		IArgs signerArgs = args.copy();
		Optional<GearsSignerPresets> presets = extractPresetsFromDevice(args);
		// Presets named in the "device" argument win; only without them is the "presets" argument
		// read, falling back to the id "gears-presets-default". An unknown id means no presets are
		// applied.
		if (presets.isEmpty()) {
			presets = GearsSignerPresets.lookupPresetsById(
					ArgTools.getString(args, ARG_PRESETS, "gears-presets-default")); //$NON-NLS-1$
		}
		presets.ifPresent(p -> p.apply(signerArgs));
		// A credential already present after the presets are applied is kept; otherwise, with
		// basic auth on, one is built from the configured user name and password, using
		// Secret.EMPTY for a missing password. The user name stays null if its preference is
		// absent.
		if (useBasicAuth && signerArgs.get(GearsSignerFactory.ARG_CREDENTIAL) == null) {
			signerArgs.put(GearsSignerFactory.ARG_CREDENTIAL, new UserPasswordCredential(
					basicAuthUserName, basicAuthPassword == null ? Secret.EMPTY : basicAuthPassword));
		}
		// The device creates the application under the ISigner type name from the prepared args,
		// not the caller's.
		return (ISigner) device.createApplication(ISigner.class.getName(), signerArgs);
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_HASH_ALGORITHMS;
	}

	public String getUrl() {
		return url;
	}

	protected IX509PublicKeyCertificate lookupClientCertificate() {
		// No filter means no client certificate. A filter that cannot be built, a lookup without
		// result, or a certificate that is not an IX509PublicKeyCertificate also give null, and
		// the device then runs without a client certificate.
		if (StringTools.isEmpty(clientCert)) {
			return null;
		}
		try {
			IX509Certificate certificate = CertificateProviderTools.lookupCertificate(
					CertificateProvider.get(),
					CertificateFilterTools.createCertificateFilter(clientCert));
			return certificate instanceof IX509PublicKeyCertificate
					? (IX509PublicKeyCertificate) certificate : null;
		} catch (ObjectCreationException e) {
			return null;
		}
	}

	@Override
	protected void preferencesRestore(IPreferences preferences) {
		// Superclass settings are restored first; every Gears field is then overwritten, with null
		// or false where its key is absent.
		super.preferencesRestore(preferences);
		url = preferences.get("url", null); //$NON-NLS-1$
		useBasicAuth = preferences.getBoolean("useBasicAuth", false); //$NON-NLS-1$
		// The user name is read from the preference key "basicAuthQualifiedUserName".
		basicAuthUserName = preferences.get("basicAuthQualifiedUserName", null); //$NON-NLS-1$
		basicAuthPassword = PreferencesTools.getSecret(preferences, "basicAuthPassword", null); //$NON-NLS-1$
		useClientCert = preferences.getBoolean("useClientCert", false); //$NON-NLS-1$
		clientCert = preferences.get("clientCert", null); //$NON-NLS-1$
	}

	@Override
	public boolean supportsPkcs1() {
		return true;
	}

}
