package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.CommonValidationContextFactory;
import de.obvara.security.app.validation.common.DefaultSignatureContainerEntryValidator;
import de.obvara.security.app.validation.common.DefaultSignatureContainerValidator;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.security.app.validation.common.IStateCachingStrategy;
import de.obvara.security.app.validation.common.StateCachingStrategy;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

/**
 * The default factory for {@link IValidationContext} instances. This class is
 * responsible for the setup and configuration of a {@link IValidationContext}
 * using {@link IArgs} instances.
 * <p>
 * The basic configuration can be modified using predefined factory keys for the
 * {@link IArgs} used for configuration.
 *
 */
public class CommonPKIValidationContextFactory extends CommonValidationContextFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * ARG checkCRL: should crl's be checked? Default <code>true</code>
	 */
	public static final String ARG_CHECK_CRL = "checkCRL";

	/**
	 * ARG checkOCSP: should ocsp data be checked? Default <code>true</code>
	 */
	public static final String ARG_CHECK_OCSP = "checkOCSP";

	/**
	 * ARG ocspDepth: the depth to check
	 */
	public static final String ARG_OCSP_DEPTH = "ocspDepth";

	/**
	 * ARG ocspWarnOnNoURL: throw a warning event if the url for OCSP is not
	 * available to check passed certificates.
	 */
	public static final String ARG_OCSP_WARN_ON_NO_URL = "ocspWarnOnNoURL";

	/**
	 * ARG ocspDefaultAcceptPeriod. The default value for accepted time
	 * difference of OCSP responses
	 */
	public static final String ARG_OCSP_DEFAULT_ACCEPT_PERIOD = "ocspDefaultAcceptPeriod";

	/**
	 * ARG httpConnectTimeout: connection timeout for remote http calls (OCSP,
	 * CRL, ...), if possible.
	 */
	public static final String ARG_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";

	/**
	 * ARG httpReadTimeout: read timeout for remote http calls (OCSP, CRL, ...),
	 * if possible.
	 */
	public static final String ARG_HTTP_READ_TIMEOUT = "httpReadTimeout";

	/**
	 * ARG acceptIntermediateTrustAnchor: accept trust anchors in the path even
	 * if they have not reached as trust anchor of if that trust anchor would be
	 * inaccepted due to it's age. Default <code>true</code>
	 */
	public static final String ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR = "acceptIntermediateTrustAnchor";

	/**
	 * ARG stopOnIntermediateTrustAnchor: stop the path expansion if a trust
	 * anchor is found in the path. This deviates from the PKIX path validation
	 * that is early* stopping is possible, even if the trust anchor is
	 * not self-signed! Default <code>false</code>
	 */
	public static final String ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR = "stopOnIntermediateTrustAnchor";

	/**
	 * ARG validateCertificates: should certificates be validated? Default
	 * <code>true</code>
	 */
	public static final String ARG_VALIDATE_CERTIFICATES = "validateCertificates";

	/**
	 * ARG validateTimestamps: should timestamp tokens be validated? Default
	 * <code>true</code>
	 */
	public static final String ARG_VALIDATE_TIMESTAMPS = "validateTimestamps";

	/**
	 * ARG forceValidation: force validation in an container entry. This
	 * supports only *absolute* forced validation, it is not possible to force
	 * re-validation in a different container.
	 */
	public static final String ARG_FORCE_VALIDATION = "forceValidation";

	/**
	 * ARG stateCachingStrategy: the {@link IStateCachingStrategy} to use. If
	 * missing, a basic strategy for the forceValidation level is created.
	 */
	public static final String ARG_STATE_CACHING_STRATEGY = "stateCachingStrategy";

	/**
	 * A singleton instance for simplified access.
	 */
	private static CommonPKIValidationContextFactory Instance;

	private IArgs defaultArgs;

	/**
	 * Return a singleton instance for discovery.
	 *
	 * @return A singleton instance.
	 */
	public static CommonPKIValidationContextFactory get() {
		// The constructor itself registers the instance, so this call only has the side effect of
		// setting Instance; the check and create are not synchronized, so two threads may each
		// build one and the last wins.
		if (Instance == null) {
			new CommonPKIValidationContextFactory();
		}
		return Instance;
	}

	public CommonPKIValidationContextFactory() {
		super();
		// Every construction replaces the singleton, so a factory built by a caller later becomes
		// what get() returns.
		Instance = this;
	}

	/**
	 * Caller values win: defaults are only added for keys the copy does not already contain, and
	 * the caller's args object is left unchanged.
	 */
	protected IArgs applyDefaults(IArgs args) {
		IArgs argsResult = args.copy();
		ArgTools.putAllIfAbsent(argsResult, getDefaultArgs());
		return argsResult;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		// All components below read from these merged args, so a key missing from the caller still
		// resolves to the factory default.
		IArgs effectiveArgs = applyDefaults(args);
		//
		ValidationContext validationContext = new ValidationContext();
		validationContext.setArgs(effectiveArgs);
		//
		IStateCachingStrategy stateCachingStrategy = (IStateCachingStrategy) effectiveArgs
				.get(ARG_STATE_CACHING_STRATEGY);
		// An explicit strategy in the args takes precedence; otherwise one is derived from
		// forceValidation, falling back to FULL when the key is absent or unparsable.
		if (stateCachingStrategy == null) {
			stateCachingStrategy = StateCachingStrategy
					.basic((EnumForceValidationLevel) ArgTools.getEnumItem(effectiveArgs, EnumForceValidationLevel.META,
							ARG_FORCE_VALIDATION, EnumForceValidationLevel.FULL));
		}
		//
		// signatureContainerValidator
		//
		DefaultSignatureContainerValidator containerValidator = new DefaultSignatureContainerValidator();
		// The container validator and the signature entry validator share this one strategy
		// instance, so cached state is consistent between the two levels.
		containerValidator.setStateCachingStrategy(stateCachingStrategy);
		containerValidator.setArgs(effectiveArgs);
		validationContext.setSignatureContainerValidator(containerValidator);
		//
		// signatureContainerEntryValidator
		//
		DefaultSignatureContainerEntryValidator containerEntryValidator = new DefaultSignatureContainerEntryValidator();
		containerEntryValidator.setArgs(effectiveArgs);
		validationContext.setSignatureContainerEntryValidator(containerEntryValidator);
		//
		// signatureEntryValidator
		//
		CommonPKISignatureEntryValidator entryValidator = new CommonPKISignatureEntryValidator(effectiveArgs);
		entryValidator.setStateCachingStrategy(stateCachingStrategy);
		// The literal fallbacks here duplicate getDefaultArgs; since defaults are already merged,
		// they matter only if getDefaultArgs is overridden to omit a key.
		entryValidator.setValidateCertificates(ArgTools.getBool(effectiveArgs, ARG_VALIDATE_CERTIFICATES, true));
		entryValidator.setValidateTimestamps(ArgTools.getBool(effectiveArgs, ARG_VALIDATE_TIMESTAMPS, true));
		validationContext.setSignatureEntryValidator(entryValidator);
		//
		// certificateValidator
		//
		validationContext.setCertificateValidator(new CommonPKICertificateValidator());
		//
		// certificatePathBuilder
		//
		CommonPKICertificatePathBuilder certificatePathBuilder = new CommonPKICertificatePathBuilder();
		certificatePathBuilder
				.setAcceptIntermediateTrustAnchor(ArgTools.getBool(effectiveArgs, ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true));
		certificatePathBuilder.setStopOnIntermediateTrustAnchor(
				ArgTools.getBool(effectiveArgs, ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR, false));
		validationContext.setCertificatePathBuilder(certificatePathBuilder);
		//
		// certificatePathValidator
		//
		CommonPKICertificatePathValidator certificatePathValidator = new CommonPKICertificatePathValidator();
		// Checkers are added in this order and run as extra per-certificate checks during path
		// validation.
		certificatePathValidator.addCertificateChecker(new CertificatePoliciesChecker());
		certificatePathValidator.addCertificateChecker(new CertificateAttributesChecker());
		certificatePathValidator.addCertificateChecker(new CertificateICCSNChecker());
		certificatePathValidator.setUseOCSP(ArgTools.getBool(effectiveArgs, ARG_CHECK_OCSP, true));
		certificatePathValidator.setUseCRL(ArgTools.getBool(effectiveArgs, ARG_CHECK_CRL, true));
		validationContext.setCertificatePathValidator(certificatePathValidator);
		//
		// ocspService
		//
		CommonPKIOCSPService ocspService = new CommonPKIOCSPService();
		// OCSP depth, timeouts, warn-on-no-URL and accept period are read from the args by this
		// helper rather than here.
		CommonPKIOCSPTools.configureOCSPService(ocspService, effectiveArgs);
		validationContext.setOCSPService(ocspService);
		//
		// crlService
		//
		validationContext.setCRLService(new CommonPKICRLService());
		//
		// timestampValidator
		//
		validationContext.setTimestampValidator(new CommonPKITimestampValidator());
		return validationContext;
	}

	/**
	 * Built lazily once and then shared by all calls; synchronized so concurrent first calls do
	 * not create two maps. applyDefaults copies from it, so callers never modify it.
	 */
	protected synchronized IArgs getDefaultArgs() {
		if (defaultArgs == null) {
			defaultArgs = Args.create();
			defaultArgs.put(ARG_FORCE_VALIDATION, EnumForceValidationLevel.FULL);
			defaultArgs.put(ARG_VALIDATE_CERTIFICATES, true);
			defaultArgs.put(ARG_VALIDATE_TIMESTAMPS, true);
			defaultArgs.put(ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true);
			defaultArgs.put(ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR, false);
			defaultArgs.put(ARG_CHECK_OCSP, true);
			defaultArgs.put(ARG_CHECK_CRL, true);
		}
		return defaultArgs;
	}

}
