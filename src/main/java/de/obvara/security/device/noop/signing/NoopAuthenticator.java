package de.obvara.security.device.noop.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.noop.device.NoopDevice;

/**
 * An authenticator that creates no real signature. It remembers the data to
 * be signed and returns a zero filled buffer of the key's byte size.
 * 
 */
public class NoopAuthenticator extends CommonAuthenticator {

	private byte[] signedData;

	protected NoopAuthenticator(NoopDevice device, IX509PublicKeyCertificate certificate) {
		super(device);
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		// Clears the data from any earlier sign call, so getSignedData only ever returns data
		// signed after the most recent authentication.
		signedData = null;
	}

	@Override
	protected byte[] basicSign(byte[] data) {
		// The array is kept as passed in, so later changes by the caller will show through
		// getSignedData.
		signedData = data;
		// The result is all zeros and as long as the key in bytes; only its length makes it look
		// like a signature.
		return new byte[getKeyByteSize()];
	}

	@Override
	public String getLabel() {
		return "NOOP authenticator";
	}

	public byte[] getSignedData() {
		return signedData;
	}

}
