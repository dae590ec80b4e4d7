/*
 * Turns an argument set into a configured NoopSigner. It resolves the certificate first, because
 * the fill buffer's size may come from that certificate's public key, then reads the password,
 * signature label, hash choices and algorithm parameters and applies them to the new signer.
 * Missing required arguments raise ObjectCreationException, and any other failure is rethrown as
 * that same type.
 */
package de.obvara.security.device.noop.signing;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.noop.device.NoopDevice;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.List;

public class NoopSignerFactory extends CommonSecurityApplicationFactory<NoopDevice, NoopSigner> {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Fallback list of six hash algorithm names, shared as one fixed-size list by every signer
	 * that receives no supportedHashAlgorithms argument.
	 */
	private static final List<String> DIGEST_ALGORITHMS_ALL = Arrays.asList("SHA1", "SHA256", "SHA384", "SHA512",
			"RIPEMD160", "RIPEMD256");

	public NoopSignerFactory() {
		super();
	}

	@Override
	protected NoopSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		try {
			IX509PublicKeyCertificate certificate = getCertificate(args);
			byte[] fillBuffer = getFillBuffer(args, certificate);
			// Null means neither fill argument was given, which is the only way creation fails
			// here.
			if (fillBuffer == null) {
				throw new ObjectCreationException("Arg 'fillBuffer' or 'fillByte' is required.");
			}
			Object algorithmParameterSpecObj = ArgTools.getObject(args, "algorithmParameterSpec", null);
			AlgorithmParameterSpec algorithmParameterSpec = AlgorithmTools
					.toAlgorithmParameterSpec(algorithmParameterSpecObj);
			// Fetched before the signer exists because the lookup needs the certificate.
			Secret signerPassword = getDevice().getSecret(args, "signerPassword", certificate);
			NoopSigner signer = new NoopSigner(getDevice(), certificate, fillBuffer);
			// Defaults to an empty string instead of null when the argument is absent.
			String signatureLabel = ArgTools.getString(args, "signatureLabel", "");
			signer.setSignatureLabel(signatureLabel);
			signer.setAuthenticationPin(signerPassword);
			signer.setAlgorithmParameterSpec(algorithmParameterSpec);
			signer.setHashAlgorithmName(ArgTools.getString(args, "hashAlgorithm", null));
			signer.setPreferredHashAlgorithmName(ArgTools.getString(args, "preferredHashAlgorithm", null));
			String supportedHashAlgorithms = ArgTools.getString(args, "supportedHashAlgorithms", null);
			// A missing or empty argument selects the full default list; otherwise the string is
			// resolved by DigestAlgorithm.
			if (StringTools.isEmpty(supportedHashAlgorithms)) {
				signer.setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_ALL);
			} else {
				signer.setSupportedHashAlgorithmNames(DigestAlgorithm.lookupAlgorithmNames(supportedHashAlgorithms));
			}
			return signer;
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	/**
	 * Looks for "certificate" first and falls back to "signerIdentifier"; if both yield null,
	 * creation fails with an explicit message.
	 */
	protected IX509PublicKeyCertificate getCertificate(IArgs args) throws ObjectCreationException {
		IX509PublicKeyCertificate certificate;
		certificate = getCertificate(args, NoopSigner.ARG_CERTIFICATE);
		if (certificate == null) {
			certificate = getCertificate(args, "signerIdentifier");
		}
		if (certificate == null) {
			throw new ObjectCreationException("Arg 'certificate' is required.");
		}
		return certificate;
	}

	/**
	 * "fillByte" takes precedence over "fillBuffer". With fillByte, the buffer length is the
	 * expected signature size of the certificate's key and every byte holds the given value; for
	 * example, a size of 256 with fill byte 7 gives 256 bytes of 7. Otherwise the "fillBuffer"
	 * bytes are used as given, or null if absent.
	 */
	protected byte[] getFillBuffer(IArgs args, IX509PublicKeyCertificate certificate) throws ObjectCreationException {
		byte[] fillBufer = null;
		if (args.get(NoopSigner.ARG_FILLBYTE) != null) {
			fillBufer = new byte[PpkTools.getExpectedSignatureSize(certificate.getPublicKey())];
			Arrays.fill(fillBufer, ArgTools.getByte(args, NoopSigner.ARG_FILLBYTE, (byte) 0x0));
		} else {
			fillBufer = ArgTools.getByteArray(args, NoopSigner.ARG_FILLBUFFER, null);
		}
		return fillBufer;
	}

	@Override
	public Class<NoopSigner> getResultType() {
		return NoopSigner.class;
	}

}
