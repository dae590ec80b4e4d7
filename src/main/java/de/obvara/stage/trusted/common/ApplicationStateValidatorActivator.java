/*
 * Runs an application state check once when started and again whenever any of seven watched
 * preference sources reports a change. start() runs the first check on a background daemon thread,
 * passing the trusted-mode "check directory on startup" flag, and then subscribes one listener
 * each to the signing, general validation, standard certificate validation, JavaScript, scripting,
 * PDF validation "args" and smartcard preferences. Every listener calls the parameterless
 * validate(), on the thread that delivers the notification. stop() removes the same listener
 * objects again. The started flag makes repeated start() or stop() calls do nothing.
 */
package de.obvara.stage.trusted.common;

import com.rentatix.scripting.common.ScriptingEnvironment;
import com.rentatix.scripting.javascript.engine.JavaScriptEnvironment;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.app.validation.standard.StandardCertificateValidatorFactory;
import com.rentatix.security.method.pdf.validation.PDFSignatureContainerValidatorFactory;

import de.obvara.stage.trusted.state.ApplicationStateValidatorTools;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesChangeEvent;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.Set;

@BeanComponent(role = "application.lifecycle")
public class ApplicationStateValidatorActivator implements IStartStop {

	/**
	 * Each listener is kept in a field so that unregisterListeners can pass the very same object
	 * that registerListeners added. The cast to PreferencesChangeEvent relies on the listener
	 * being registered only under PreferencesChangeEvent.ID.
	 */
	private INotificationListener listenPrefSignature = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			prefChangedSignature((PreferencesChangeEvent) event);
		}
	};
	private INotificationListener listenPrefValidationBase = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			prefChangedValidationBase((PreferencesChangeEvent) event);
		}
	};
	private INotificationListener listenPrefValidationStandard = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			prefChangedValidationStandard((PreferencesChangeEvent) event);
		}
	};
	private INotificationListener listenPrefValidationPDF = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			prefChangedValidationPDF((PreferencesChangeEvent) event);
		}
	};
	private INotificationListener listenPrefSmartcard = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			prefChangedSmartcard((PreferencesChangeEvent) event);
		}
	};
	private INotificationListener listenPrefJavaScriptApplication = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			prefChangedJavaScriptApplication((PreferencesChangeEvent) event);
		}
	};
	private INotificationListener listenPrefScripting = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			prefChangedScripting((PreferencesChangeEvent) event);
		}
	};
	/**
	 * Guards start() and stop(), so listeners are added once per start and removed once per stop.
	 */
	private boolean started;

	public ApplicationStateValidatorActivator() {
		super();
	}

	/**
	 * The startup check runs on a daemon thread so that start() returns without waiting for it and
	 * the thread cannot keep the JVM alive. Listeners are registered straight after the thread
	 * starts, so a preference change can trigger a second validation while the startup one is
	 * still running.
	 */
	protected void basicStart() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Needs a TrustedModeEnvironment to have been constructed already, because get()
				// returns the static instance that its constructor sets and is null before that.
				ApplicationStateValidatorTools
						.validate(TrustedModeEnvironment.get()
								.isCheckDirectoryOnStartup());
			}
		};
		Thread thread = new Thread(run, "ApplicationStateValidator");
		thread.setDaemon(true);
		thread.start();
		registerListeners();
	}

	protected void basicStop() {
		unregisterListeners();
	}

	/**
	 * Looks up the PDF validator factory through Outlet, casts it to IPreferencesSupport and
	 * returns its "args" child node. Both registration and removal go through this helper, so they
	 * address the same node path.
	 */
	protected IPreferences getPDFValidationPreferences() {
		IPreferences preferences = ((IPreferencesSupport) Outlet.get()
				.lookupFactory(PDFSignatureContainerValidatorFactory.ID))
				.getPreferences();
		return preferences.node("args");
	}

	/**
	 * The smartcard node is taken straight from the preferences root by fixed name, not from a
	 * component.
	 */
	protected IPreferences getSmartcardPreferences() {
		IPreferences prefs = PreferencesFactory.get().getRoot();
		prefs = prefs.node("de.obvara.prefs.security.smartcard");
		return prefs;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * All seven handlers ignore the event and trigger the same full check. They exist as separate
	 * protected methods so that a subclass can react to one source differently.
	 */
	protected void prefChangedJavaScriptApplication(PreferencesChangeEvent event) {
		ApplicationStateValidatorTools.validate();
	}

	protected void prefChangedScripting(PreferencesChangeEvent event) {
		ApplicationStateValidatorTools.validate();
	}

	protected void prefChangedSignature(PreferencesChangeEvent event) {
		ApplicationStateValidatorTools.validate();
	}

    protected void prefChangedSmartcard(PreferencesChangeEvent event) {
	    ApplicationStateValidatorTools.validate();
    }

	protected void prefChangedValidationBase(PreferencesChangeEvent event) {
		ApplicationStateValidatorTools.validate();
	}

	protected void prefChangedValidationPDF(PreferencesChangeEvent event) {
		ApplicationStateValidatorTools.validate();
	}

	protected void prefChangedValidationStandard(PreferencesChangeEvent event) {
		ApplicationStateValidatorTools.validate();
	}

	/**
	 * A source is subscribed only if its preferences object implements INotificationSupport.
	 * Sources that do not are skipped without notice, so changes there never trigger a new check.
	 */
	protected void registerListeners() {
		// signing
		IPreferences prefs1 = SignatureEnvironment.get().getPreferences();
		if (prefs1 instanceof INotificationSupport) {
			((INotificationSupport) prefs1).addNotificationListener(
					PreferencesChangeEvent.ID, listenPrefSignature);
		}
		// validation general part
		IPreferences prefs2 = ValidationEnvironment.get().getPreferences();
		if (prefs2 instanceof INotificationSupport) {
			((INotificationSupport) prefs2).addNotificationListener(
					PreferencesChangeEvent.ID, listenPrefValidationBase);
		}
		// validation: standard validation specific
		IPreferences prefs3 = ((StandardCertificateValidatorFactory) Outlet
				.get().lookupFactory(StandardCertificateValidatorFactory.ID))
				.getPreferences();
		if (prefs3 instanceof INotificationSupport) {
			((INotificationSupport) prefs3).addNotificationListener(
					PreferencesChangeEvent.ID, listenPrefValidationStandard);
		}
		// validation: JavaScript application 
		IPreferences prefs4 = JavaScriptEnvironment.get().getPreferences();
		if (prefs4 instanceof INotificationSupport) {
			((INotificationSupport) prefs4).addNotificationListener(
					PreferencesChangeEvent.ID, listenPrefJavaScriptApplication);
		}
		// scripting
		IPreferences prefs5 = ScriptingEnvironment.get().getPreferences();
		if (prefs5 instanceof INotificationSupport) {
			((INotificationSupport) prefs5).addNotificationListener(
					PreferencesChangeEvent.ID, listenPrefScripting);
		}
		// validation: PDF
		IPreferences prefs6 = getPDFValidationPreferences();
		if (prefs6 instanceof INotificationSupport) {
			((INotificationSupport) prefs6).addNotificationListener(
					PreferencesChangeEvent.ID, listenPrefValidationPDF);
		}

		// smartcard 
		IPreferences prefs7 = getSmartcardPreferences();
		if (prefs7 instanceof INotificationSupport) {
			((INotificationSupport) prefs7).addNotificationListener(
					PreferencesChangeEvent.ID, listenPrefSmartcard);
		}

	}

	/**
	 * The flag is set before basicStart, so a second call returns immediately.
	 */
	public void start() {
		if (isStarted()) {
			return;
		}
		started = true;
		basicStart();
	}

	/**
	 * Only removes the listeners; a startup check already running on its thread carries on.
	 */
	public void stop() {
		if (!isStarted()) {
			return;
		}
		started = false;
		basicStop();
	}

	/**
	 * Never vetoes a stop request.
	 */
	@Override
	public boolean stopRequested(Set stopSet) {
		return true;
	}

	/**
	 * Mirrors registerListeners source by source and removes the same listener fields.
	 */
	protected void unregisterListeners() {
		// signing
		IPreferences prefs1 = SignatureEnvironment.get().getPreferences();
		if (prefs1 instanceof INotificationSupport) {
			((INotificationSupport) prefs1).removeNotificationListener(
					PreferencesChangeEvent.ID, listenPrefSignature);
		}
		// validation general part
		IPreferences prefs2 = ValidationEnvironment.get().getPreferences();
		if (prefs2 instanceof INotificationSupport) {
			((INotificationSupport) prefs2).removeNotificationListener(
					PreferencesChangeEvent.ID, listenPrefValidationBase);
		}
		// validation: standard validation specific
		IPreferences prefs3 = ((StandardCertificateValidatorFactory) Outlet
				.get().lookupFactory(StandardCertificateValidatorFactory.ID))
				.getPreferences();
		if (prefs3 instanceof INotificationSupport) {
			((INotificationSupport) prefs3).removeNotificationListener(
					PreferencesChangeEvent.ID, listenPrefValidationStandard);
		}
		// validation: JavaScript application 
		IPreferences prefs4 = JavaScriptEnvironment.get().getPreferences();
		if (prefs4 instanceof INotificationSupport) {
			((INotificationSupport) prefs4).removeNotificationListener(
					PreferencesChangeEvent.ID, listenPrefJavaScriptApplication);
		}
		// scripting
		IPreferences prefs5 = ScriptingEnvironment.get().getPreferences();
		if (prefs5 instanceof INotificationSupport) {
			((INotificationSupport) prefs5).removeNotificationListener(
					PreferencesChangeEvent.ID, listenPrefScripting);
		}
		// validation: PDF
		IPreferences prefs6 = getPDFValidationPreferences();
		if (prefs6 instanceof INotificationSupport) {
			((INotificationSupport) prefs6).removeNotificationListener(
					PreferencesChangeEvent.ID, listenPrefValidationPDF);
		}

		// smartcard 
		IPreferences prefs7 = getSmartcardPreferences();
		if (prefs7 instanceof INotificationSupport) {
			((INotificationSupport) prefs7).removeNotificationListener(
					PreferencesChangeEvent.ID, listenPrefSmartcard);
		}
	}

}
