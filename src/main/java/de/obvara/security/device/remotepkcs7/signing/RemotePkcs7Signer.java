/*
 * Signs through the device's HTTP service and reads both certificates and signatures out of CMS
 * SignedData answers. Authentication makes a GET, keeps the public-key certificates, moves the
 * signer's own certificate to the front and sets that list as the certificate path. Signing POSTs
 * the given bytes and returns the signature value of the first SignerInfo. No key is held locally,
 * so deauthentication has nothing to clear here.
 */
package de.obvara.security.device.remotepkcs7.signing;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7Device;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * A signer using a {@link RemotePkcs7Device}: authentication fetches the
 * signer's certificates, signing sends the DigestInfo and takes the signature
 * value from the PKCS#7 answer.
 */
public class RemotePkcs7Signer extends CommonSigner {

	/**
	 * Only the SHA-2 hashes are offered, unlike the local keystore signer.
	 */
	private static final Collection<String> SUPPORTED_HASH_ALGORITHMS = Arrays.asList(
			"SHA256", "SHA384", "SHA512"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public RemotePkcs7Signer(RemotePkcs7Device device) {
		super(device);
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		try {
			// A null request makes HttpRemote send a GET, and the answer must parse as CMS
			// SignedData.
			CMSSignedData answer = new CMSSignedData(getDevice().getHttpRemote().call(null));
			List<IX509PublicKeyCertificate> path = new ArrayList<IX509PublicKeyCertificate>();
			// getMatches(null) returns every certificate in the answer's set.
			for (Iterator<?> it = answer.getCertificates().getMatches(null).iterator(); it.hasNext();) {
				IX509Certificate certificate = CertificateTools
						.createCertificate(((X509CertificateHolder) it.next()).getEncoded());
				// Certificates that CertificateTools does not map to a public-key certificate are
				// dropped from the path.
				if (certificate instanceof IX509PublicKeyCertificate) {
					path.add((IX509PublicKeyCertificate) certificate);
				}
			}
			if (path.isEmpty()) {
				throw new SecurityApplicationException("remote signer sent no certificate"); //$NON-NLS-1$
			}
			// the certificate set has no order: the signer's own certificate (issuer of no other) leads
			for (IX509PublicKeyCertificate candidate : path) {
				boolean issuer = false;
				for (IX509PublicKeyCertificate other : path) {
					// other != candidate stops a self-signed certificate from counting as its own
					// issuer. For example, in a set {CA, EE} with EE issued by CA, CA is an issuer
					// and EE is not, so the path becomes [EE, CA].
					issuer |= other != candidate
							&& other.getIssuerX500Principal().equals(candidate.getSubjectX500Principal());
				}
				if (!issuer) {
					// The loop breaks right after this move, so the list is not iterated again
					// after being changed. If every certificate issues another one, the order
					// stays as parsed.
					path.remove(candidate);
					path.add(0, candidate);
					break;
				}
			}
			setCertificatePath(path.toArray(new IX509PublicKeyCertificate[path.size()]));
		} catch (IOException | CMSException | java.security.cert.CertificateException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected byte[] basicSign(byte[] dataToSign) throws SecurityApplicationException {
		try {
			// The data is POSTed as it is, and the answer must again be SignedData.
			CMSSignedData answer = new CMSSignedData(getDevice().getHttpRemote().call(dataToSign));
			Iterator<SignerInformation> signers = answer.getSignerInfos().getSigners().iterator();
			if (!signers.hasNext()) {
				throw new SecurityApplicationException("remote signer sent no signature"); //$NON-NLS-1$
			}
			// Only the first SignerInfo is read, and its raw signature bytes are returned.
			return signers.next().getSignature();
		} catch (IOException | CMSException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected IPrincipal createPrincipal(final IX509PublicKeyCertificate x509) {
		// The certificate serial number as a string becomes the principal id. With a null issuer,
		// no chain of principals is built.
		return new CommonX509Principal(getDevice(), x509.getSerialNumber().toString()) {
			@Override
			protected IX509PublicKeyCertificate createCertificate() {
				return x509;
			}

			@Override
			protected CommonX509Principal createIssuer() {
				return null;
			}
		};
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		// A fixed 16 * 1024 = 16384-byte estimate.
		return 16 * 1024;
	}

	@Override
	public RemotePkcs7Device getDevice() {
		// Safe to cast because the only constructor takes a RemotePkcs7Device.
		return (RemotePkcs7Device) super.getDevice();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate certificate = getCertificate();
		// Taken from the first certificate's public key, which authentication has moved to the
		// front of the path, so the result is null until a path is set.
		return certificate == null ? null : certificate.getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "Remote PKCS#7 signer"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_HASH_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

}
