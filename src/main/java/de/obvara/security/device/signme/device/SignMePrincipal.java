package de.obvara.security.device.signme.device;

import de.bdr.signme.api.v2.gen.SignerStatus;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.device.signme.common.SignatureLevel;

/**
 * A sign-me user with one signature level; its certificate path is known once a
 * signature process revealed it.
 */
public class SignMePrincipal extends CommonX509Principal {

	private final String username;

	private final SignatureLevel signatureLevel;

	private SignerStatus status;

	private IX509PublicKeyCertificate[] certificatePath;

	public SignMePrincipal(SignMeDevice device, String username,
			SignatureLevel signatureLevel, SignerStatus status) {
		// The id joins username and level id with "/", so one user yields a distinct principal per
		// level, e.g. user u with level id L gets "u/L".
		super(device, username + "/" + signatureLevel.getId()); //$NON-NLS-1$
		this.username = username;
		this.signatureLevel = signatureLevel;
		this.status = status;
	}

	@Override
	protected IX509PublicKeyCertificate createCertificate() {
		// The first path entry is taken as this principal's certificate; a null or empty path
		// yields none.
		return certificatePath == null || certificatePath.length == 0 ? null
				: certificatePath[0];
	}

	@Override
	protected CommonX509Principal createIssuer() {
		return null;
	}

	/**
	 * @throws SecurityApplicationException while no signature process revealed the path yet
	 */
	public IX509PublicKeyCertificate[] getCertificatePath() throws SecurityApplicationException {
		// Null means not known yet; an empty array counts as known and is returned.
		if (certificatePath == null) {
			throw new SecurityApplicationException("certificate path of " + this + " not known yet"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return certificatePath;
	}

	/**
	 * @return The algorithm of the signer key or <code>null</code> while no
	 *         certificate is known.
	 */
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate certificate = createCertificate();
		return certificate == null ? null : certificate.getPublicKey().getAlgorithm();
	}

	public SignatureLevel getSignatureLevel() {
		return signatureLevel;
	}

	public SignerStatus getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Replaces any earlier path; until set, getCertificatePath throws.
	 */
	public void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setStatus(SignerStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return username + " (" + signatureLevel + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
