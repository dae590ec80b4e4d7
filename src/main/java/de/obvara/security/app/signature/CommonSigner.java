package de.obvara.security.app.signature;

import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Common impl. for {@link ISigner}.
 * 
 */
public abstract class CommonSigner extends LocalSecurityApplication implements
		ISigner {

	public static final String LIC_PROPERTY_APP_SIGN = "de.obvara.security.app.sign.account";

	private static IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public static final String ARG_SIGNATURE_LABEL = "signatureLabel";

	private String hashAlgorithmName;

	/**
	 * Index 0 is the signer certificate; getCertificate and the policy both rely on that position.
	 */
	private IX509PublicKeyCertificate certificatePath[];

	private String signatureLabel;

	private AdESFamily adesFamily;

	protected CommonSigner(IDevice device) {
		super(device);
	}

	/**
	 * Perform the signature.
	 * 
	 * @param dataToSign
	 * 
	 * @return The signature
	 */
	abstract protected byte[] basicSign(byte[] dataToSign)
			throws SecurityApplicationException;

	/**
	 * Hook run by signPrepare; empty by default.
	 */
	protected void basicSignPrepare() throws SecurityApplicationException {
	}

	/**
	 * Build the certificate chain for the certificate revealed by
	 * {@link #getCertificate}.
	 * 
	 * @see {@link ISigner#buildCertificatePath()}
	 */
	@Override
	public void buildCertificatePath() {
		// Empty rather than null, so later length checks see no certificate instead of failing.
		if (getCertificate() == null) {
			// no signature certificate
			certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}
		IX509Certificate[] tempPath = ValidationTools
				.getCertificatePath(getCertificate());
		// If no chain can be built, the path still holds the signer certificate alone, keeping it
		// at index 0.
		if (tempPath == null || tempPath.length == 0) {
			// at least contain my certificate
			certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			certificatePath = new IX509PublicKeyCertificate[tempPath.length];
			// Copies into the narrower element type; an element that is not an
			// IX509PublicKeyCertificate raises ArrayStoreException.
			System.arraycopy(tempPath, 0, certificatePath, 0, tempPath.length);
		}
	}

	abstract protected IPrincipal createPrincipal(IX509PublicKeyCertificate x509);

	/**
	 * Return AdESFamily value.
	 * 
	 * @return AdESFamily
	 */
	@Override
	public AdESFamily getAdESFamily() {
		return adesFamily;
	}

	/**
	 * Reveal the signer certificate.
	 * 
	 * @see CommonSigner#getCertificate
	 */
	protected IX509PublicKeyCertificate getCertificate() {
		// Null until buildCertificatePath or setCertificatePath has run.
		if (getCertificatePath() == null || getCertificatePath().length == 0) {
			return null;
		}
		return getCertificatePath()[0];
	}

	/**
	 * @return The signer certificate path.
	 */
	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	/**
	 * Return the currently effective hash algorithm for signature processing.
	 * 
	 * @return the currently effective hash algorithm.
	 */
	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public String getIconName() {
		return "icons/security/signer"; //$NON-NLS-1$
	}

	/**
	 * The keysize of my signing key.
	 * 
	 * @see CommonSigner#getKeyBitSize
	 */
	protected int getKeyBitSize() {
		if (getCertificate() == null) {
			// Zero signals that no certificate is set, not a real key size.
			return 0;
		}
		return getCertificate().getKeyBitSize();
	}

	/**
	 * The keysize of my signing key in bytes.
	 * 
	 * @see CommonSigner#getKeyByteSize
	 */
	protected int getKeyByteSize() {
		if (getCertificate() == null) {
			return 0;
		}
		// Rounds up to whole bytes, e.g. 2048 bits gives 256 and 521 bits gives (521 + 7) / 8 =
		// 66.
		return (getCertificate().getKeyBitSize() + 7) / 8;
	}

	/**
	 * @return The name of this application.
	 * @see ISecurityApplication.getLabel()
	 */
	@Override
	public String getLabel() {
		return "Signature application";
	}

	/**
	 * Return the currently effective hash algorithm for this signer. If a
	 * signer does not set an explicit hash algorithm to be used it may prefer
	 * one. This method reveals this algorithm. <code>null</code> is revealed if
	 * no preference is known.
	 * 
	 * @return <code>null</code> by default
	 */
	@Override
	public String getPreferredHashAlgorithmName() {
		return null;
	}

	/**
	 * @return The principal (id) for this key and certificate path.
	 */
	@Override
	public IPrincipal getPrincipal() {
		IX509PublicKeyCertificate certificate = getCertificate();
		if (certificate == null) {
			return null;
		}
		// Built anew on each call from the current first certificate.
		return createPrincipal(certificate);
	}

	/**
	 * @return A descriptive name for this signature.
	 */
	@ResolveProperty(property = ARG_SIGNATURE_LABEL)
	public String getSignatureLabel() {
		return signatureLabel;
	}

	/**
	 * Set the AdESFamily for signature processing.
	 * 
	 * @param adesFamily
	 * @see ISigner#setAdESFamily(AdESFamily)
	 */
	@Override
	public void setAdESFamily(AdESFamily adesFamily) {
		this.adesFamily = adesFamily;
	}

	protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		// Stored as given; no check against supported algorithms happens here.
		this.hashAlgorithmName = hashAlgorithmName;
	}

	public void setSignatureLabel(String signatureLabel) {
		this.signatureLabel = signatureLabel;
	}

	/**
	 * Check license and authentication and defer to
	 * {@link #basicSign(byte[])}.
	 * 
	 * @see ISigner#sign(byte[])
	 */
	@Override
	final public byte[] sign(byte[] dataToSign)
			throws SecurityApplicationException {
		try {
			Trace.get().sample(Level.INFO, "enter signer "); //$NON-NLS-1$
			try {
				// License withdrawal comes before any authentication check, so license failures
				// are reported first.
				withdraw();
			} catch (LicenseException e) {
				String message = Msg.getString("CommonSigner.ExLicense"); //$NON-NLS-1$
				throw new SecurityApplicationException(message, e);
			}
			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated"); //$NON-NLS-1$
			}
			// may fail, ensures per operation authentication
			if (!checkRestriction()) {
				deauthenticate();
				authenticate();
			}
			// may fail, device signalizes restriction
			byte[] result = basicSign(dataToSign);
			Log.info("{} finished", new Object[] { StringTools.safeString(CommonSigner.this) }); //$NON-NLS-1$
			// Counted only after basicSign succeeds.
			incUseCount();
			return result;
		} finally {
			// Always runs, pairing with the enter sample even when signing throws.
			Trace.get().sample(Level.INFO, "leave signer "); //$NON-NLS-1$
		}
	}

	@Override
	final public void signPrepare() throws SecurityApplicationException {
		// Final so every subclass routes preparation through basicSignPrepare.
		basicSignPrepare();
	}
}
