package com.rentatix.security.app.validation;

import com.rentatix.security.app.validation.standard.StandardCertificateValidatorFactory;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The validation settings of the stage (preferences node
 * <code>com.rentatix.security.app.validation</code>): the validation context args (revocation
 * checks, qualification profile and severity), the certificate validator to use, and the executor
 * running background validation work.
 */
public class ValidationEnvironment implements IPreferencesSupport {

	public static final String PREF_CERTIFICATEVALIDATOR = "certificateValidator"; //$NON-NLS-1$

	public static final String PREF_PRELOADCERTIFICATES = "preloadCertificates"; //$NON-NLS-1$

	/**
	 * Created lazily by get. Calling set(null) makes the next get create a fresh default
	 * environment.
	 */
	private static ValidationEnvironment ACTIVE;

	public static synchronized ValidationEnvironment get() {
		if (ACTIVE == null) {
			ACTIVE = new ValidationEnvironment();
		}
		return ACTIVE;
	}

	public static synchronized void set(ValidationEnvironment environment) {
		ACTIVE = environment;
	}

	private ExecutorService executorService;

	private IPreferences preferences;

	protected IPreferences createPreferences() {
		IPreferences node = PreferencesFactory.get().getRoot().node(getPreferencesName());
		// Defaults go into the node's DEFAULT restriction, written each time the preferences are
		// created.
		preferencesInit(node.restrict("DEFAULT")); //$NON-NLS-1$
		return node;
	}

	public IPreferences getCertificateValidatorPreferences() {
		IFactory factory = getDefaultCertificateValidatorFactory();
		if (factory instanceof IPreferencesSupport) {
			return ((IPreferencesSupport) factory).getPreferences();
		}
		// A validator factory with preferences of its own keeps them; every other factory shares
		// the certificateValidatorArgs child node.
		return getPreferences().node("certificateValidatorArgs"); //$NON-NLS-1$
	}

	/**
	 * The qualification profile the validation checks against; the profiles' default item when
	 * none is set.
	 */
	public CommonPKIProfile getCommonPKIProfile() {
		String id = getValidationContextPreferences().get(CommonPKIProfile.ARG_QUALIFICATION_PROFILE, null);
		return CommonPKIProfile.META.getItemOrDefault(id);
	}

	/**
	 * The factory of the certificate validator configured, <code>null</code> if it is not
	 * registered.
	 */
	public IFactory getDefaultCertificateValidatorFactory() {
		// Unset means the standard validator. A configured id that is not registered yields null,
		// and callers fall back to the context's validator.
		String id = getPreferences().get(PREF_CERTIFICATEVALIDATOR, StandardCertificateValidatorFactory.ID);
		return Outlet.get().lookupFactory(id);
	}

	public synchronized ExecutorService getExecutorService() {
		if (executorService == null) {
			// Numbers the threads validation-1, validation-2 and so on, per executor.
			final AtomicInteger count = new AtomicInteger();
			// Cached pool: threads are made on demand and reused, and the pool is created once per
			// environment.
			executorService = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "validation-" + count.incrementAndGet()); //$NON-NLS-1$
					// Daemon threads keep pending validation work from holding the JVM open at
					// exit.
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return executorService;
	}

	@Override
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.security.app.validation"; //$NON-NLS-1$
	}

	/**
	 * The id of the {@link QualificationSeverity} of qualification findings, <code>null</code> if
	 * not set.
	 */
	public String getQualificationSeverity() {
		return getValidationContextPreferences().get(QualificationSeverity.ARG_QUALIFICATION_SEVERITY, null);
	}

	/**
	 * The args of the validation contexts (see {@link StageValidationContextFactory}).
	 */
	public IPreferences getValidationContextPreferences() {
		// Same node as the environment's own settings, so certificateValidator and
		// preloadCertificates are read along with the context args.
		return getPreferences();
	}

	public boolean isPreloadCertificates() {
		// Off unless set.
		return getPreferences().getBoolean(PREF_PRELOADCERTIFICATES, false);
	}

	protected void preferencesInit(IPreferences node) {
		// Both CRL and OCSP revocation checks are on by default.
		node.put("checkCRL", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		node.put("checkOCSP", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		node.put(PREF_CERTIFICATEVALIDATOR, StandardCertificateValidatorFactory.ID);
	}
}
