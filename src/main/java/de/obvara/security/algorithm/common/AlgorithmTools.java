package de.obvara.security.algorithm.common;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.IValidator;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.yalf.api.ILogger;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Map;

/**
 * Utility methods for dealing with Algorithms.
 * <p>
 * 
 * 
 * @category utility
 */
public class AlgorithmTools {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Validate if the given algorithm is a weak digest algorithm for the given
	 * profile.
	 * 
	 * @param profile
	 *            profile definition to check algorithm validity for
	 * @param digestNameOrOid
	 *            the digest to validate. Can either be a name or OID from
	 *            {@link DigestAlgorithm}
	 * @return IValidationResult giving the {@link ValidationState} and the selected
	 *         algorithm
	 */
	public static IValidationResult checkForWeakHashAlgorithm(
			CommonPKIProfile profile, String digestNameOrOid) {
		// Returns null for an unknown name or OID, and that null is what gets validated or wrapped
		// in the result.
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(digestNameOrOid);
		// Only the QES_SigG profile applies the weak-digest rules; every other profile gets a
		// plain result carrying the algorithm.
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakDigestAlgorithmValidator();
			return validator.validate(algorithm);
		}
		return new ValidationResult(algorithm);
	}

	/**
	 * Validate if the given algorithm is a weak sign algorithm from the context 
	 * of the given certificate and profile.
	 * 
	 * @param profile
	 *            profile definition to check algorithm validity for
	 * @param certificate
	 *            certificate providing the signature algorithm
	 * @return IValidationResult giving the {@link ValidationState} and the selected
	 *         algorithm
	 */
	public static IValidationResult checkForWeakSignatureAlgorithm(
			CommonPKIProfile profile, IX509PublicKeyCertificate certificate) {
		// The signature algorithm is taken from the certificate itself, so the result reflects how
		// the certificate was signed.
		SignatureAlgorithm algorithm = new SignatureAlgorithm(certificate);
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakSignatureAlgorithmValidator();
			return validator.validate(algorithm);
		}
		return new ValidationResult(algorithm);
	}

	/**
	 * Accepts null, a String, an AlgorithmParameterSpec, a Map or IArgs; only a PSS description
	 * built from args is converted, and everything else except null, an empty string or a ready
	 * spec is rejected.
	 */
	public static AlgorithmParameterSpec toAlgorithmParameterSpec(Object input)
			throws InvalidAlgorithmParameterException {
		if (input == null) {
			return null;
		}
		if (input instanceof String) {
			// An empty string means no parameters, while any non-empty string is rejected since no
			// string syntax is parsed.
			if (StringTools.isEmpty((String) input)) {
				return null;
			}
			throw new InvalidAlgorithmParameterException(
					"algorithm not supported: " + input);
		}
		if (input instanceof AlgorithmParameterSpec) {
			return (AlgorithmParameterSpec) input;
		}
		if (input instanceof Map<?, ?>) {
			// A Map is first converted to IArgs so that it follows the same path as args input.
			input = ArgTools.toArgs((Map<?, ?>) input);
		}
		if (input instanceof IArgs) {
			IArgs args = (IArgs) input;
			InstanceSpec<Object> spec = InstanceSpec.createFromArgs(Object.class,
					args);
			// Matches on the factory class name, so the args must name
			// java.security.spec.PSSParameterSpec as their factory, as toArgs writes it.
			if (PSSParameterSpec.class.getName().equals(spec.getFactory())) {
				String digestAlgorithm = ArgTools.getString(args, "args.digestAlgorithm",
						null);
				// Missing values default to salt length 0, trailer field 1 and MGF1; the same
				// digest is used for both the message hash and MGF1.
				int saltLength = ArgTools.getInt(args, "args.saltLength", 0);
				int trailerField = ArgTools.getInt(args, "args.trailerField",
						PSSParameterSpec.TRAILER_FIELD_BC);
				String mgfAlgorithm = ArgTools.getString(args, "args.mgfAlgorithm",
						"MGF1");
				return new PSSParameterSpec(digestAlgorithm, mgfAlgorithm,
						new MGF1ParameterSpec(digestAlgorithm), saltLength, trailerField);
			}
			throw new InvalidAlgorithmParameterException(
					"algorithm not supported: " + spec.getFactory());
		}
		throw new InvalidAlgorithmParameterException(
				"algorithm not supported: " + input);
	}

	/**
	 * Inverse of toAlgorithmParameterSpec for PSS: the fields are nested under the instance spec
	 * args, which the reader sees as "args.*"; any other spec type yields null.
	 */
	public static IArgs toArgs(AlgorithmParameterSpec spec) {
		IArgs args = null;
		if (spec instanceof PSSParameterSpec) {
			PSSParameterSpec pssSpec = (PSSParameterSpec) spec;
			args = Args.create();
			args.put("saltLength", pssSpec.getSaltLength());
			args.put("digestAlgorithm", pssSpec.getDigestAlgorithm());
			args.put("trailerField", pssSpec.getTrailerField());
			args.put("mgfAlgorithm", pssSpec.getMGFAlgorithm());
			InstanceSpec<AlgorithmParameterSpec> instanceSpec = InstanceSpec
					.createFromFactory(AlgorithmParameterSpec.class,
							PSSParameterSpec.class.getName(), args);
			return instanceSpec.toArgs();
		}
		return null;
	}

	private AlgorithmTools() {
		super();
	}
}
