package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;

/**
 * A signer that cannot sign any data because there is no secret credentials to
 * access. Can be used for signature attribute presentation.
 * 
 */
public class PresentationSigner extends DelegatingSigner {

	/**
	 * The device is given separately and may differ from the wrapped signer's device.
	 */
	public PresentationSigner(IDevice device, ISigner wrapped) {
		super(device, wrapped);
	}

	/**
	 * Does nothing, because the wrapped signer stays owned by whoever created it.
	 */
	@Override
	public void dispose() {
		// will not be disposed by clients
	}

	/**
	 * Always throws, because a presentation signer has no credentials; it only supplies attributes
	 * for display.
	 */
	@Override
	public byte[] sign(byte[] data) throws SecurityApplicationException {
		throw new SecurityApplicationException(
				"Illegal operation on presentation signer");
	}
}
