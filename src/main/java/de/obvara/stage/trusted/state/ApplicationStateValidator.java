/*
 * Builds a VSApplication snapshot of the application's security state by running a fixed chain of
 * checks on one processor run. The chain is an optional integrity check of the home directory
 * against bundled code-signing trust anchors, then validation preferences, signing preferences and
 * scripting preferences. Each check writes to its own state object, adding info or warning
 * messages or invalidating it with a message, and basicValidate collects the four objects into the
 * result. Cancellation is polled between stages by checkCancel, whose InterruptedException makes
 * basicRun report cancel instead of ok, so a partly built state is never published.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.scripting.common.EnumInsecureScriptActions;
import com.rentatix.scripting.common.ScriptingEnvironment;
import com.rentatix.scripting.javascript.engine.DocumentJavaScriptEnvironment;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.method.pdf.validation.PDFSignatureContainerValidatorFactory;

import de.obvara.directorysigner.SecureDirectoryTools;
import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.directorysigner.validation.VSSecureDirectory;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Date;

/**
 * A processor created by ApplicationStateValidatorFactory. checkIntegrity and previousState must
 * be set before the run starts, because basicValidate reads them only once.
 */
public class ApplicationStateValidator extends CommonProcessor {

	/**
	 * Supplies every progress text and validation message, and fills in the placeholders from the
	 * extra arguments passed to getString.
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Argument key the factory reads into checkIntegrity. The factory treats a missing value as
	 * false.
	 */
	static public final String ARG_CHECKINTEGRITY = "checkIntegrity";

	/**
	 * Argument key under which the factory expects the VSApplication from an earlier run.
	 */
	static public final String ARG_PREVIOUSSTATE = "previousState";

	/**
	 * When false, the directory check is skipped and the directory state is reused from
	 * previousState or replaced by a placeholder.
	 */
	private boolean checkIntegrity;

	/**
	 * Earlier result whose directory state is carried over when no new integrity check runs. It
	 * may be null.
	 */
	private VSApplication previousState;

	public ApplicationStateValidator(IFactory factory) {
		super(factory);
	}

	/**
	 * setResult is only reached at the end of basicValidate, so a cancel part way through reports
	 * cancel() without ever storing a result.
	 */
	@Override
	protected void basicRun() {
		try {
			basicValidate();
			ok();
		} catch (InterruptedException e) {
			cancel();
		}
	}

	/**
	 * The progress weights are 10 + 50 + 20 + 10 + 10 = 100, which matches the total passed to
	 * begin. Changing a stage means rebalancing these numbers.
	 */
	protected void basicValidate() throws InterruptedException {
		checkCancel();
		String activity = Msg
				.getString("ApplicationStateValidator.ActivityValidating");
		getProgressMonitor().begin(activity, 100.0f);
		VSApplication vsApplication = new VSApplication();
		try {
			IVSSecureDirectory vsDirectory = null;
			if (isCheckIntegrity()) {
				getProgressMonitor()
						.subTask(
								Msg
										.getString("ApplicationStateValidator.ActivityCheckingIntegrity"));
				vsDirectory = validateDirectoryState();
			}
			getProgressMonitor().worked(10.0f);
			// If integrity is not rechecked, or the check returned null, the last known directory
			// result is kept rather than lost.
			if (vsDirectory == null && getPreviousState() != null) {
				vsDirectory = getPreviousState().getDirectoryState();
			}
			// The placeholder makes sure the result never carries a null directory state, even on
			// the very first run without a check.
			if (vsDirectory == null) {
				vsDirectory = new VSSecureDirectory(null, -1);
			}
			vsApplication.setDirectoryState(vsDirectory);
			checkCancel();
			getProgressMonitor().worked(50.0f);
			getProgressMonitor()
					.subTask(
							Msg
									.getString("ApplicationStateValidator.ActivityCheckingValidationPreferences"));
			vsApplication.setValidationPreferencesState(validateValidationPreferences());
			checkCancel();
			getProgressMonitor().worked(20.0f);
			getProgressMonitor()
					.subTask(
							Msg
									.getString("ApplicationStateValidator.ActivityCheckingSigningPreferences"));
			vsApplication.setSigningPreferencesState(validateSigningPreferences());
			checkCancel();
			getProgressMonitor().worked(10.0f);
			getProgressMonitor()
					.subTask(
							Msg
									.getString("ApplicationStateValidator.ActivityCheckingScriptingPreferences"));
			vsApplication.setJavaScriptPreferencesState(validateScriptingPreferences());
			checkCancel();
			getProgressMonitor().worked(10.0f);
			setResult(vsApplication);
		} finally {
			getProgressMonitor().end();
		}
	}

	/**
	 * Called between stages. The exception unwinds basicValidate, so every later stage is skipped.
	 */
	protected void checkCancel() throws InterruptedException {
		if (getProgressMonitor().isCancelled()) {
			throw new InterruptedException();
		}
	}

	/**
	 * Reads the "digester" argument. If it is absent, null is passed on and the algorithm is
	 * reported as unknown.
	 */
	protected void checkDigestAlgorithm(IFactory<?> factory,
			IArgs digestSignerArgs, VSSigningPreferences preferences) {
		checkDigestAlgorithm(factory, ArgTools.getString(digestSignerArgs,
				"digester", null), preferences);
	}

	/**
	 * Null invalidates the preferences as unknown. Otherwise the current time is compared with the
	 * SigG expiration date for that digest. Because after() is strict, a check made exactly at the
	 * expiration instant still counts as valid. Only a time past that date invalidates.
	 */
	protected void checkDigestAlgorithm(IFactory<?> factory, String digester,
			VSSigningPreferences preferences) {
		if (digester == null) {
			preferences
					.invalidate(Msg
							.getString(
									"ApplicationStateValidator.DigestAlgorithmUnkown", //$NON-NLS-1$
									toString(factory)));
		} else {
			Date expiration = SigGDates
					.getExpirationDateForDigestAlgorithm(digester);
			Date now = new Date();
			if (now.after(expiration)) {
				preferences
						.invalidate(Msg
								.getString(
										"ApplicationStateValidator.DigestAlgorithmExpired", //$NON-NLS-1$
										toString(factory), digester));
			} else {
				preferences
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString(
												"ApplicationStateValidator.DigestAlgOk", //$NON-NLS-1$
												toString(factory), digester)));
			}
		}
	}

	/**
	 * Preference values stored under the factory's "args" node are merged first, then the
	 * factory's declaration block is applied to the same Args. A DeclarationException is rethrown
	 * as an ObjectCreationException so the callers handle a single failure type.
	 */
	protected IArgs getFactoryArgs(IFactory<?> factory)
			throws ObjectCreationException {
		Args factoryArgs = Args.create();
		if (factory instanceof IPreferencesSupport) {
			IPreferences preferences = ((IPreferencesSupport) factory)
					.getPreferences();
			// factory preferences are stored in a node "args"
			preferences = preferences.node("args");
			PreferencesTools.mergeArgs(preferences, factoryArgs);
		}
		if (factory instanceof IDeclarationSupport) {
			try {
				ArgumentDeclarator declarator = new ArgumentDeclarator();
				declarator.apply(((IDeclarationSupport) factory)
						.getDeclarationBlock(), factoryArgs);
			} catch (DeclarationException e) {
				throw new ObjectCreationException(e);
			}
		}
		return factoryArgs;
	}

	/**
	 * The base directory is the tree that validateDirectoryState checks.
	 */
	protected File getHomeDir() {
		return FileEnvironment.get().getBaseDir();
	}

	protected IPreferences getMultisignPreferences() {
		IPreferences multisignPreferences = PreferencesFactory.get()
				.getRoot().node("de.obvara.prefs.security.multisign"); //$NON-NLS-1$
		return multisignPreferences;
	}

	public VSApplication getPreviousState() {
		return previousState;
	}

	protected IPreferences getSmartcardPreferences() {
		IPreferences smartcardPreferences = PreferencesFactory.get()
				.getRoot().node("de.obvara.prefs.security.smartcard"); //$NON-NLS-1$
		return smartcardPreferences;
	}

	/**
	 * Delegates to the static cache in ApplicationStateValidatorTools, so the bundled certificates
	 * are read from the class path at most once per successful load.
	 */
	protected Collection<IX509Certificate> getTrustedCertificates()
			throws IOException, CertificateException {
		return ApplicationStateValidatorTools.getTrustedCertificates();
	}

	public boolean isCheckIntegrity() {
		return checkIntegrity;
	}

	public void setCheckIntegrity(boolean checkIntegrity) {
		this.checkIntegrity = checkIntegrity;
	}

	public void setPreviousState(VSApplication previousState) {
		this.previousState = previousState;
	}

	/**
	 * Used in messages: a factory with presentation support shows its label, any other shows its
	 * id.
	 */
	protected String toString(IFactory<?> factory) {
		if (factory instanceof IPresentationSupport) {
			return ((IPresentationSupport) factory).getLabel();
		}
		return factory.getId();
	}

	/**
	 * The preferences are invalidated only when no default certificate validator is configured.
	 * Otherwise the validator's label or id is reported as information.
	 */
	protected void validateCertificateValidator(
			VSValidationPreferences preferences) {
		IFactory certificateValidatorFactory = ValidationEnvironment
				.get().getDefaultCertificateValidatorFactory();
		if (certificateValidatorFactory == null) {
			preferences
					.invalidate(Msg
							.getString("ApplicationStateValidator.ErrorMissingCertificateValidator")); //$NON-NLS-1$
		} else {
			String validatorName = certificateValidatorFactory.getId();
			if (certificateValidatorFactory instanceof IPresentationSupport) {
				validatorName = ((IPresentationSupport) certificateValidatorFactory)
						.getLabel();
			}
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString(
											"ApplicationStateValidator.InfoCertificateValidator", //$NON-NLS-1$
											validatorName)));
		}
	}

	/**
	 * Builds two parameter sets for SecureDirectoryTools. The complete parameters require the
	 * code-signing key purpose and trust both the platform's trusted provider and the bundled
	 * certificates. The certificate parameters trust only the bundled certificates and resolve
	 * chains through the trusted and additional providers. If the certificates cannot be loaded, a
	 * directory state holding an ErrorLoadingTrustAnchors message is returned instead of an
	 * exception.
	 */
	protected IVSSecureDirectory validateDirectoryState() {
		CompositeCertificateProvider trustedProvider = new CompositeCertificateProvider();
		trustedProvider.registerCertificateProvider(TrustedCertificateProvider
				.get());
		try {
			Collection<IX509Certificate> trustedCertificates = getTrustedCertificates();
			trustedProvider
					.registerCertificateProvider(new CollectionCertificateProvider(
							trustedCertificates));
		} catch (CertificateException e) {
			VSSecureDirectory vsDirectory = new VSSecureDirectory(null, 2);
			vsDirectory
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("ApplicationStateValidator.ErrorLoadingTrustAnchors"))); //$NON-NLS-1$
			return vsDirectory;
		} catch (IOException e) {
			VSSecureDirectory vsDirectory = new VSSecureDirectory(null, 2);
			vsDirectory
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("ApplicationStateValidator.ErrorLoadingTrustAnchors"))); //$NON-NLS-1$
			return vsDirectory;
		}
		// The additional certificates serve as chain material for both parameter sets.
		ICertificateProvider include = AdditionalCertificateProvider
				.get();
		ValidationParameters completeParameters = new ValidationParameters();
		completeParameters.setAdditionalCerts(include);
		completeParameters.setTrustedCerts(trustedProvider);
		// Restricts accepted signer certificates to the code-signing purpose.
		completeParameters.setKeyPurpose(EnumKeyPurpose.CODESIGNING);
		CompositeCertificateProvider chainProvider = new CompositeCertificateProvider();
		chainProvider.registerCertificateProvider(TrustedCertificateProvider
				.get());
		chainProvider
				.registerCertificateProvider(include);
		Collection<IX509Certificate> trustedCertificates;
		try {
			// With the default getTrustedCertificates, this second call is served from the cache
			// filled by the first, so it returns the same collection.
			trustedCertificates = getTrustedCertificates();
		} catch (CertificateException e) {
			VSSecureDirectory vsDirectory = new VSSecureDirectory(null, 2);
			vsDirectory
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("ApplicationStateValidator.ErrorLoadingTrustAnchors"))); //$NON-NLS-1$
			return vsDirectory;
		} catch (IOException e) {
			VSSecureDirectory vsDirectory = new VSSecureDirectory(null, 2);
			vsDirectory
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("ApplicationStateValidator.ErrorLoadingTrustAnchors"))); //$NON-NLS-1$
			return vsDirectory;
		}
		ValidationParameters certificateParameters = new ValidationParameters();
		certificateParameters.setAdditionalCerts(chainProvider);
		certificateParameters.setTrustedCerts(trustedCertificates);
		return SecureDirectoryTools.validateDirectory(getHomeDir(),
				null, completeParameters, certificateParameters);
	}

	/**
	 * Adds an information message only when the multisign factory is not registered. When it is
	 * registered, nothing is added.
	 */
	protected void validateMultisignPreferences(VSSigningPreferences preferences) {
		IFactory multisign = Outlet
				.get().lookupFactory(
						"de.obvara.stage.security.device.multisign.MultisignDigestSignerFactory");
		if (multisign == null) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.InfoDeviceMultisignNotAvailable"))); //$NON-NLS-1$
			return;
		}
	}

	/**
	 * Requires the PDF signature container validator factory to be registered and to support
	 * preferences. A null lookup ends in a NullPointerException at getPreferences. Both findings
	 * below only add information messages and never invalidate.
	 */
	protected void validatePDFValidation(
			VSValidationPreferences preferences) {
		IFactory certificateValidator = Outlet
				.get().lookupFactory(
						PDFSignatureContainerValidatorFactory.ID);
		IPreferences preferences_ = ((IPreferencesSupport) certificateValidator)
				.getPreferences();
		preferences_ = preferences_.node("args");
		// Any stored value other than 0 or 1 produces a message.
		int directoryId = preferences_.getInt("defaultPermissions");
		if (directoryId != 0 && directoryId != 1) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.ErrorPDFDefaultPermissions"))); //$NON-NLS-1$
		}
		boolean considerTransformations = preferences_
				.getBoolean("considerTransformations");
		if (considerTransformations == true) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.ErrorPDFTransformations"))); //$NON-NLS-1$
		}
	}

	/**
	 * A missing severity raises the state and invalidates it. Of the known severities, only ERROR
	 * is accepted, and every other severity is reported as too low.
	 */
	protected void validateQualificationSeverity(
			VSValidationPreferences preferences) {
		String severityId = ValidationEnvironment.get()
				.getQualificationSeverity();
		if (severityId == null) {
			preferences.increaseState(2);
			preferences
					.invalidate(Msg
							.getString("ApplicationStateValidator.ErrorMissingQualificationSeverity")); //$NON-NLS-1$
		} else {
			QualificationSeverity severity = QualificationSeverity.META
					.getItem(severityId);
			if (QualificationSeverity.ERROR == severity) {
				preferences
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString(
												"ApplicationStateValidator.InfoQualificationSeverity", //$NON-NLS-1$
												severity.getLabel())));
			} else {
				preferences
						.invalidate(Msg
								.getString(
										"ApplicationStateValidator.ErrorQualificationSeverityTooLow", //$NON-NLS-1$
										severity.getLabel()));
			}
		}
	}

	/**
	 * OCSP off invalidates the preferences and leaves CRL required. OCSP on makes CRL optional
	 * only when the depth is FULL. The depth is always reported, with getItemOrDefault covering a
	 * missing value. For example, OCSP on with FULL depth and CRL off gives only information
	 * messages, while OCSP off and CRL off gives two invalidations.
	 */
	protected void validateRevocationCheckSettings(
			VSValidationPreferences preferences) {
		IPreferences pref = ValidationEnvironment.get()
				.getValidationContextPreferences();
		boolean checkOCSP = pref.getBoolean("checkOCSP"); //$NON-NLS-1$
		boolean checkCRL = pref.getBoolean("checkCRL"); //$NON-NLS-1$
		String ocspDepth = pref.get("ocspDepth"); //$NON-NLS-1$
		OCSPDepth ocspDepthValue = OCSPDepth.META.getItemOrDefault(ocspDepth);
		boolean crlRequired = true;
		if (checkOCSP) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.InfoOCSPEnabled"))); //$NON-NLS-1$
			crlRequired = ocspDepthValue != OCSPDepth.FULL;
		} else {
			preferences
					.invalidate(Msg
							.getString("ApplicationStateValidator.InfoOCSPDisabled")); //$NON-NLS-1$
		}
		preferences
				.addMessage(ValidationMessage
						.createInfo(Msg
								.getString("ApplicationStateValidator.InfoOCSPDepth", //$NON-NLS-1$
										ocspDepthValue.getLabel())));
		if (checkCRL) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.InfoCRLEnabled"))); //$NON-NLS-1$
		} else {
			if (crlRequired) {
				preferences
						.invalidate(Msg
								.getString("ApplicationStateValidator.InfoCRLDisabledRequired")); //$NON-NLS-1$
			} else {
				preferences
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("ApplicationStateValidator.InfoCRLDisabled"))); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Starts from a fresh state. The active flag is always reported. Java access from document
	 * scripts invalidates the state only while scripting is active. The PERMIT action for insecure
	 * scripts yields a warning and does not invalidate.
	 */
	protected VSScriptingPreferences validateScriptingPreferences() {
		VSScriptingPreferences preferences = new VSScriptingPreferences(0);
		boolean active = DocumentJavaScriptEnvironment.get().isActive();
		if (active) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.InfoDocumentScriptsActive"))); //$NON-NLS-1$
		} else {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.InfoDocumentScriptsInactive")));
		}
		if (active) {
			boolean allowJavaAccess = DocumentJavaScriptEnvironment.get()
					.isAllowJavaAccess();
			if (allowJavaAccess) {
				preferences
						.invalidate(Msg
								.getString(
										"ApplicationStateValidator.ErrorAllowJavaAccess", //$NON-NLS-1$
										String.valueOf(active)));
			} else {
				preferences
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString(
												"ApplicationStateValidator.InfoAllowJavaAccess", //$NON-NLS-1$
												String.valueOf(active))));
			}
		}
		EnumInsecureScriptActions action = ScriptingEnvironment.get()
				.getInsecureScriptAction();
		if (action == EnumInsecureScriptActions.PERMIT) {
			preferences
					.addMessage(ValidationMessage
							.createWarning(Msg
									.getString(
											"ApplicationStateValidator.ErrorInsecureScriptsAction", //$NON-NLS-1$
											action.getLabel())));
		} else {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString(
											"ApplicationStateValidator.InfoInsecureScriptsAction", //$NON-NLS-1$
											action.getLabel())));
		}
		return preferences;
	}

	/**
	 * Reports the configured signing profile's label as information. Neither branch invalidates.
	 */
	protected void validateSigningPolicy(VSSigningPreferences preferences) {
		CommonPKIProfile policy = SignatureEnvironment.get().getPolicy();
		if (policy == CommonPKIProfile.QES_SigG) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(
									Msg
											.getString(
													"ApplicationStateValidator.InfoSignatureProfile", //$NON-NLS-1$
													policy.getLabel())));
		} else {
			preferences
					.addMessage(ValidationMessage
							.createInfo(
									Msg
											.getString(
													"ApplicationStateValidator.InfoSignatureProfile", //$NON-NLS-1$
													policy.getLabel())));
		}
	}

	/**
	 * All three checks write into the same state object, in this order.
	 */
	protected VSSigningPreferences validateSigningPreferences() {
		VSSigningPreferences preferences = new VSSigningPreferences(0);
		validateSigningPolicy(preferences);
		validateSmartcardPreferences(preferences);
		validateMultisignPreferences(preferences);
		return preferences;
	}

	/**
	 * Without a smartcard factory, only an information message is added. Otherwise SPE enforcement
	 * is checked, and it defaults to true when unset. The digest is then taken from the smartcard
	 * preference, or from the factory's own arguments when that preference is empty.
	 */
	protected void validateSmartcardPreferences(VSSigningPreferences preferences) {
		IFactory smartcard = Outlet
				.get()
				.lookupFactory(
						"de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory");
		if (smartcard == null) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.InfoDeviceSmartcardNotAvailable"))); //$NON-NLS-1$
			return;
		}
		boolean useSPE = getSmartcardPreferences().getBoolean("enforceSPE",
				true);
		if (useSPE) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("ApplicationStateValidator.InfoSPEActivated"))); //$NON-NLS-1$
		} else {
			preferences
					.invalidate(Msg
							.getString("ApplicationStateValidator.ErrorSPEDeactivated")); //$NON-NLS-1$
		}
		String digester = getSmartcardPreferences().get(
				"signatureHashAlgorithm");
		if (StringTools.isEmpty(digester)) {
			try {
				IArgs signerArgs = getFactoryArgs(smartcard);
				checkDigestAlgorithm(smartcard, signerArgs, preferences);
			} catch (ObjectCreationException e) {
				// A failure to build the factory arguments invalidates the state with the
				// exception's message instead of aborting the whole run.
				preferences
						.invalidate(ValidationMessage.createError(
								e.getMessage(), e));
			}
		} else {
			checkDigestAlgorithm(smartcard, digester, preferences);
		}
	}

	/**
	 * Delegates to the revocation check.
	 */
	protected void validateValidationEnvironment(
			VSValidationPreferences preferences) {
		validateRevocationCheckSettings(preferences);
	}

	/**
	 * Every check writes into the same fresh state object, so messages and invalidations from all
	 * five accumulate in this order.
	 */
	protected VSValidationPreferences validateValidationPreferences() {
		VSValidationPreferences preferences = new VSValidationPreferences(0);
		validateValidationQualificationProfile(preferences);
		validateQualificationSeverity(preferences);
		validateCertificateValidator(preferences);
		validateValidationEnvironment(preferences);
		validatePDFValidation(preferences);
		return preferences;
	}

	/**
	 * Only the QES_SigG and QES_Auto profiles are accepted. Any other profile invalidates the
	 * state with the same message, which names the profile.
	 */
	protected void validateValidationQualificationProfile(
			VSValidationPreferences preferences) {
		CommonPKIProfile profile = ValidationEnvironment.get()
				.getCommonPKIProfile();
		if (profile == CommonPKIProfile.QES_SigG
				|| profile == CommonPKIProfile.QES_Auto) {
			preferences
					.addMessage(ValidationMessage
							.createInfo(
									Msg
											.getString(
													"ApplicationStateValidator.InfoQualificationProfile", //$NON-NLS-1$
													profile.getLabel())));
		} else {
			preferences
					.invalidate(Msg
							.getString(
									"ApplicationStateValidator.InfoQualificationProfile", //$NON-NLS-1$
									profile.getLabel()));
		}
	}

}
