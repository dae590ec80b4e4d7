/*
 * Raw RSA signer for a DemoDevice, where signing means encrypting already prepared bytes with the
 * private key of the device identity. The constructor fixes the certificate path to the identity's
 * single certificate. basicAuthenticate builds and initialises rsaCipher, basicSign uses it, and
 * basicDeauthenticate and basicDispose drop it again. basicSign therefore needs a successful
 * authentication first, because rsaCipher is set only in init.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.demo.device.DemoDevice;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class DemoSigner extends CommonSigner {

	/**
	 * Digest names reported by getSupportedHashAlgorithmNames. The list comes from Arrays.asList
	 * and has a fixed size, so callers cannot add or remove entries.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("MD5", "SHA1", "SHA256", "SHA384", "SHA512",
					"RIPEMD160", "RIPEMD256");

	/**
	 * Cipher in encrypt mode with the private key. It is non-null only between authentication and
	 * deauthentication or disposal.
	 */
	private Cipher rsaCipher;

	public DemoSigner(DemoDevice device) {
		super(device);
		// need to initialize with a certificate
		IX509PublicKeyCertificate chain[] = new IX509PublicKeyCertificate[] { device.getIdentity().getEntity().getCertificate() };
		setCertificatePath(chain);
	}

	/**
	 * Initializes the RSA cipher with the private key of the device
	 * identity.
	 */
	@Override
    protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		// The provider name "BC" is passed through to RsaTools.lookupRSACipher. A missing
		// algorithm, or a key the cipher rejects, surfaces as SecurityApplicationException.
		init(getDevice().getIdentity().getEntity().getPrivateKey(), "BC");
	}

	@Override
    protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		rsaCipher = null;
	}

	@Override
    protected void basicDispose() {
		super.basicDispose();
		rsaCipher = null;
	}

	@Override
    protected byte[] basicSign(byte[] cipher) throws SecurityApplicationException {
		try {
			byte[] ciphertext = rsaCipher.doFinal(cipher);
			return ciphertext;
		} catch (IllegalBlockSizeException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		} catch (BadPaddingException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	/**
	 * @return null
	 */
	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		// 16 * 1024 = 16384, a fixed estimate that does not depend on the data being signed.
		return 16 * 1024;
	}

	@Override
	public DemoDevice getDevice() {
		return (DemoDevice) super.getDevice();
	}

	/**
	 * @return Returns the algorithmName.
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		// Read from the public key of the signer's certificate rather than stored, so it always
		// matches the key behind that certificate.
		return getCertificate().getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "Demo signer";
	}

	/**
	 * @return A list of String specifiying common digest algorithms.
	 */
	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	protected void init(PrivateKey key, String providerName)
			throws SecurityApplicationException {
		try {
			rsaCipher = RsaTools.lookupRSACipher(providerName);
			rsaCipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			throw new SecurityApplicationException("wrong algorithm", e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityApplicationException("wrong algorithm", e);
		}

	}

	/**
	 * Signing is done by {@code basicSign()} on the already prepared bytes.
	 * 
	 * @return true
	 */
	@Override
    public boolean isBasic() {
		return true;
	}

}
