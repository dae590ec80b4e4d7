package de.obvara.security.device.ais.signer;

import de.obvara.ais.AisSyncAsyncClient;
import de.obvara.ais.SignRequestBuilder;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.method.xml.marshalling.XMLDSigMarshaller;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.crypto.MarshalException;

import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.core.schema.SignatureObject;

/**
 * A signer using the AIS remote signing service, with the customer's static key
 * ("static" mode) or an on demand certificate ("onDemand" mode). The args name
 * the key entity, ask for a timestamp and revocation information and, on
 * demand, give the certificate's distinguished name and the step-up data. The
 * service signs the document digest and answers with a CMS signature, so this signer is
 * not basic: {@link #sign(byte[])} takes the encoded document digest (DigestInfo)
 * and returns the CMS signature.
 */
public class AisOnDemandSigner extends CommonSigner {

	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays.asList(
			"SHA256", "SHA384", "SHA512"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public static final String MODE_STATIC = "static"; //$NON-NLS-1$

	public static final String MODE_ONDEMAND = "onDemand"; //$NON-NLS-1$

	private final String mode;

	private final IArgs args;

	public AisOnDemandSigner(AisDevice device, String mode, IArgs args) {
		super(device);
		// A null mode means on demand. Any value other than MODE_ONDEMAND is signed like static,
		// without a certificate request.
		this.mode = mode == null ? MODE_ONDEMAND : mode;
		this.args = args;
	}

	@Override
	protected byte[] basicSign(byte[] dataToSign) throws SecurityApplicationException {
		AisEnvironment environment = AisEnvironment.get();
		try {
			// dataToSign must be an encoded DigestInfo. Decoding yields the algorithm and the hash
			// bytes.
			IDigest digest = DigestTools.decode(dataToSign);
			String keyEntity = ArgTools.getString(args, "keyEntity", null); //$NON-NLS-1$
			// An empty key entity is sent as null, so only the customer name is claimed. The
			// digest algorithm is sent as its XML digest method URI.
			SignRequestBuilder builder = new SignRequestBuilder().withDorvovexProfile()
					.withClaimedIdentity(environment.getCustomerName(),
							StringTools.isEmpty(keyEntity) ? null : keyEntity)
					.withDocumentHash(XMLDSigMarshaller.get().getDigestMethodURI(
							digest.getAlgorithmName()), digest.getBytes());
			if (ArgTools.getBool(args, "addTimestamp", false)) { //$NON-NLS-1$
				builder.withAddTimestamp();
			}
			if (ArgTools.getBool(args, "addRevocationInformation", false)) { //$NON-NLS-1$
				builder.withAddRevocationInformation();
			}
			// Only on demand asks for a certificate. Missing distinguished name or step-up values
			// are passed as null.
			if (MODE_ONDEMAND.equals(mode)) {
				builder.withAdditionalProfileOnDemand().withCertificateRequest(
						ArgTools.getString(args, "distinguishedName", null), //$NON-NLS-1$
						ArgTools.getString(args, "stepUpMSISDN", null), //$NON-NLS-1$
						ArgTools.getString(args, "stepUpMessage", null), //$NON-NLS-1$
						ArgTools.getString(args, "stepUpLanguage", null)); //$NON-NLS-1$
			}
			// A new client per call picks up the current environment settings, including a null
			// key store when none is configured.
			AisSyncAsyncClient client = new AisSyncAsyncClient(environment.getServiceAddress(),
					environment.getSslClientCert(), environment.getSslClientCertPassword());
			SignResponse response = client.sign(builder.getBaseRequest());
			SignatureObject signature = response == null ? null : response.getSignatureObject();
			// A missing signature object or value fails with the result's major code, or with no
			// code when the response has none.
			if (signature == null || signature.getBase64Signature() == null) {
				String result = response == null || response.getResult() == null ? "" //$NON-NLS-1$
						: response.getResult().getResultMajor();
				throw new SecurityApplicationException("AIS returned no signature " + result); //$NON-NLS-1$
			}
			return signature.getBase64Signature().getValue();
		} catch (IOException | MarshalException | RuntimeException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	@Override
	protected IPrincipal createPrincipal(final IX509PublicKeyCertificate x509) {
		// The principal's id is the certificate serial number as text. No issuer is built.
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
		// 32 * 1024 = 32768 bytes as the estimated container size.
		return 32 * 1024;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "AIS signer (" + mode + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getMode() {
		return mode;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	/**
	 * Without a local certificate the path stays empty until the service
	 * answered.
	 */
	protected void setPath(List<IX509PublicKeyCertificate> path) {
		// path must not be null. Its elements are copied into the signer's certificate path in
		// list order.
		setCertificatePath(path.toArray(new IX509PublicKeyCertificate[path.size()]));
	}

}
