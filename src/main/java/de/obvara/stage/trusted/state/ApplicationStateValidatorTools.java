/*
 * Loads the bundled code-signing trust anchors, the .cer resources under "directorysigner" on the
 * class path, and caches them in a static field for the validator's directory check. The validate
 * entry points build the arguments from the integrity flag and the current state held by
 * ApplicationStatusObject, then create the validator through its factory. On OK, the listener
 * stores the new VSApplication back into ApplicationStatusObject. On stop, the optional callback
 * is forwarded the event. The validator then runs either modally through ProgressMonitorTools or
 * started in the background, and creation failures are logged as warnings rather than thrown.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.claptz.tools.ui.swt.ProgressMonitorTools;

import de.obvara.processor.model.IProcessor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ApplicationStateValidatorTools {

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Filled on the first successful load. A failing load leaves it null, so the next call tries
	 * again.
	 */
	static private Collection<IX509Certificate> trustedCertificates = null;

	public static Collection<IX509Certificate> getTrustedCertificates()
			throws IOException, CertificateException {
		if (trustedCertificates == null) {
			trustedCertificates = loadTrustedCertificates();
		}
		return trustedCertificates;
	}

	/**
	 * The HashSet drops certificates that compare equal. Each stream is closed in the finally
	 * block even when parsing throws, and a single unreadable file aborts the whole load with its
	 * exception.
	 */
	protected static Collection<IX509Certificate> loadTrustedCertificates()
			throws IOException, CertificateException {
		ClassLoaderResourceLocator resourceLocatorRoot = new ClassLoaderResourceLocator(
				ApplicationStateValidatorTools.class.getClassLoader(),
				"directorysigner");
		ILocator[] locators = resourceLocatorRoot
				.listLocators((dir, name) -> name.toLowerCase().endsWith(".cer"));
		Set<IX509Certificate> certificates = new HashSet<>();
		for (ILocator locator : locators) {
			InputStream is = null;
			try {
				is = locator.getInputStream();
				certificates.add(X509CertificateFactory.get()
						.createPublicKeyCertificate(is));
			} finally {
				StreamTools.close(is);
			}
		}
		return certificates;
	}

	/**
	 * Runs without the integrity check, non-modally and without a callback.
	 */
	public static void validate() {
		validate(false);
	}

	public static void validate(boolean checkIntegrity) {
		validate(checkIntegrity, null);
	}

	/**
	 * The overloads without a modal flag all pass false here, so they start the validator in the
	 * background.
	 */
	public static void validate(final boolean checkIntegrity,
			final boolean modal, final INotificationListener stoppedCallback) {
		Args args = Args.create();
		args.put(ApplicationStateValidator.ARG_CHECKINTEGRITY, checkIntegrity);
		// The current state is passed along so that a run without an integrity check keeps the
		// last directory result.
		args.put(ApplicationStateValidator.ARG_PREVIOUSSTATE,
				ApplicationStatusObject.get().getState());
		try {
			final IProcessor validator = (IProcessor) FactoryTools
					.createInstance(ApplicationStateValidatorFactory.ID, args);
			if (validator != null) {
				validator.addNotificationListener(OkEvent.ID,
						new INotificationListener() {
							@Override
							public void handleEvent(Event event) {
								// The OK event's result is the VSApplication set by basicValidate,
								// and it replaces the application's state.
								VSApplication validationResult = (VSApplication) ((OkEvent) event)
										.getResult();
								ApplicationStatusObject.get().setState(
										validationResult);
							}
						});
				validator.addNotificationListener(StoppedEvent.ID,
						new INotificationListener() {
							@Override
							public void handleEvent(Event event) {
								if (stoppedCallback != null) {
									stoppedCallback.handleEvent(event);
								}
							}
						});
				if (modal) {
					ProgressMonitorTools.process(validator, true);
				} else {
					validator.start();
				}
			}
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	public static void validate(boolean checkIntegrity,
			INotificationListener stoppedCallback) {
		validate(checkIntegrity, false, stoppedCallback);
	}

	/**
	 * Protected so the class is used through its static methods.
	 */
	protected ApplicationStateValidatorTools() {
		super();
	}

}
