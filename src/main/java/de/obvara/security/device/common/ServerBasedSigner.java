package de.obvara.security.device.common;

import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.device.IDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * A common base class for signers operating remotely (server based).
 * <p>
 * This class provides access to additional arguments typically needed by a
 * server based signer.
 */
public abstract class ServerBasedSigner extends CommonSigner {

	/**
	 * the host name of the server used for the signature
	 */
	public static final String ARG_HOST = "host";

	/**
	 * the port of the server used for the signature
	 */
	public static final String ARG_PORT = "port";

	/**
	 * Falls back to defaultValue when the port argument is absent.
	 */
	public static int getPort(final IArgs args, final int defaultValue) {
		return ArgTools.getInt(args, ARG_PORT, defaultValue);
	}

	/**
	 * Returns an empty string, not null, when no host is given.
	 */
	public static String getServer(final IArgs args) {
		return ArgTools.getString(args, ARG_HOST, "");
	}

	protected ServerBasedSigner(final IDevice device) {
		super(device);
	}

}
