/*
 * Creates a GearsSigner for the factory's device and configures it from an IArgs map with the keys
 * credential, itemName, preferredHashAlgorithm, configuration, options and args. A missing key
 * leaves the matching setting null.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.tools.authenticate.CredentialFactory;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GearsSignerFactory
		extends
			CommonSecurityApplicationFactory<GearsDevice, GearsSigner> {

	public static final String ARG_CONFIGURATION = "configuration";

	public static final String ARG_OPTIONS = "options";

	public static final String ARG_ARGS = "args";

	public static final String ARG_CREDENTIAL = "credential";

	@Override
	protected GearsSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		GearsSigner app = new GearsSigner(getDevice());
		UserPasswordCredential credential = null;
		// The credential may arrive as nested args, which the registered CredentialFactory turns
		// into an object, or as a ready object. After that only a UserPasswordCredential is
		// accepted, and any other non-null value is rejected.
		Object credentialArg = args.get(ARG_CREDENTIAL);
		if (credentialArg instanceof IArgs) {
			CredentialFactory credentialFactory = FactoryTools
					.lookupFactory(CredentialFactory.class);
			try {
				credentialArg = credentialFactory
						.createInstance((IArgs) credentialArg);
			} catch (ObjectCreationException e) {
				// A creation failure is rethrown as an IllegalArgumentException, so callers never
				// see the ObjectCreationException from this step.
				throw new IllegalArgumentException("invalid credential", e);
			}
		}
		if (credentialArg instanceof UserPasswordCredential) {
			credential = (UserPasswordCredential) credentialArg;
		} else if (credentialArg != null) {
			throw new IllegalArgumentException("invalid credential");
		}
		app.setCredential(credential);
		app.setItemName(ArgTools.getString(args, "itemName", null));
		// Stored as given; GearsSigner filters out unsupported names only when the value is read.
		app.setPreferredHashAlgorithmName(
				ArgTools.getString(args, "preferredHashAlgorithm", null));
		app.setSignerConfiguration(
				ArgTools.getString(args, ARG_CONFIGURATION, null));
		app.setSignerOptions(
				ArgTools.getArgs(args, ARG_OPTIONS, null));
		app.setSignerArgs(ArgTools.getArgs(args, ARG_ARGS, null));
		return app;
	}
}
