/*
 * Signer that keeps the certificate, a preset fill buffer and hash and parameter settings,
 * normally all supplied by NoopSignerFactory. Signing records the input in signedData and returns
 * the fill buffer instead of a real signature, so the recorded data can be inspected after a sign
 * call. Authenticating clears the recorded data, so getSignedData reflects only signing done after
 * the last authentication.
 */
package de.obvara.security.device.noop.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.noop.device.NoopDevice;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.List;

/**
 * A signer that creates no real signature. It remembers the data to be signed
 * and returns a fixed fill buffer.
 * 
 */
public class NoopSigner extends CommonSigner {

	public static final String ARG_CERTIFICATE = "certificate";

	public static final String ARG_FILLBUFFER = "fillBuffer";

	public static final String ARG_FILLBYTE = "fillByte";

	private byte[] signedData;

	/**
	 * Stored as given and never copied; basicSign hands out this same array on every call.
	 */
	private final byte[] fillBuffer;

	private AlgorithmParameterSpec algorithmParameterSpec;

	private String preferredHashAlgorithmName;

	private List<String> supportedHashAlgorithmNames;

	/**
	 * The certificate becomes a one-element certificate path, so getCertificate and
	 * getEncryptionAlgorithmName depend on it.
	 */
	public NoopSigner(NoopDevice device, IX509PublicKeyCertificate certificate, byte[] fillBuffer) {
		super(device);
		// Only checked when assertions are enabled.
		assert certificate != null;
		setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
		this.fillBuffer = fillBuffer;
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		// Reset after the superclass step, so a failed superclass authentication leaves the
		// previous data in place.
		signedData = null;
	}

	@Override
	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		signedData = data;
		// The returned array is the shared field itself, so a caller that changes it changes every
		// later signature.
		return fillBuffer;
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	/**
	 * @return the algorithmParameterSpec
	 */
	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	@Override
	public int getApproximatedContainerSize() {
		// A fixed estimate of 16384, independent of the key or data size.
		return 16 * 1024;
	}

	@Override
	public NoopDevice getDevice() {
		// The cast holds because the constructor only accepts a NoopDevice.
		return (NoopDevice) super.getDevice();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// Taken from the certificate's key, so an RSA certificate yields "RSA".
		return getCertificate().getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "NOOP signer";
	}

	/**
	 * @return the preferredHashAlgorithmName
	 */
	@Override
	public String getPreferredHashAlgorithmName() {
		// Null unless the factory or caller set a value.
		return preferredHashAlgorithmName;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		// Null until set; the factory always sets a list.
		return supportedHashAlgorithmNames;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

	/**
	 * @param algorithmParameterSpec
	 *            the algorithmParameterSpec to set
	 */
	public void setAlgorithmParameterSpec(AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	/**
	 * @param preferredHashAlgorithmName
	 *            the preferredHashAlgorithmName to set
	 */
	public void setPreferredHashAlgorithmName(String preferredHashAlgorithmName) {
		this.preferredHashAlgorithmName = preferredHashAlgorithmName;
	}

	/**
	 * @param supportedHashAlgorithmNames
	 *            the supportedHashAlgorithmNames to set
	 */
	public void setSupportedHashAlgorithmNames(List<String> supportedHashAlgorithmNames) {
		this.supportedHashAlgorithmNames = supportedHashAlgorithmNames;
	}

}
