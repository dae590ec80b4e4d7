/*
 * Finds card holder certificates for a configured security application by running a
 * CardHolderCertificateDetector over the configured terminal, then settles on at most one result.
 * With interactive selection, several hits open a selection dialog on the SWT display thread, and
 * an empty scan asks the user to insert a card and scans again for as long as the user confirms
 * with OK. The chosen result is registered in certificateStates, so getCardApplication and
 * getCardHolderCertificate can later map the returned certificate back to its card application.
 * Connections of results that were not chosen are closed.
 */
package de.obvara.security.device.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector.Result;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.collection.SingleObjectIterator;
import de.obvara.tools.lang.CallableAdapter;
import de.obvara.tools.message.MessageTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The certificate provider uses the {@link CardHolderCertificateDetector} to
 * scan smartcards accessible by the installed card terminals.
 * <p>
 * If in interactive mode the user will be asked for the selection of the proper
 * certificate.
 */
public class InteractiveSmartcardCertificateProvider extends CommonCertificateProvider {
	/**
	 * Interface type the detector searches for; while it is null, lookupCertificates returns
	 * nothing.
	 */
	private Class<?> securityApplication = null;

	private String cardTerminal;

	/**
	 * Handed to the detector in lookupResults.
	 */
	private boolean closeConnections = true;

	private boolean selectionInteractive = false;

	/**
	 * Filled by createCertificate on each successful lookup; entries are only added here.
	 */
	private Map<IX509Certificate, CardCertificateState> certificateStates = new HashMap<>();

	/**
	 * When true and selection is not interactive, more than one result yields no certificate
	 * instead of the first one.
	 */
	private boolean selectionUnique = false;

	public InteractiveSmartcardCertificateProvider() {
		super();
	}

	protected IX509Certificate createCertificate(Result result) {
		ICardHolderCertificate certificate = result.getCardHolderCertificate();
		CardCertificateState state = new CardCertificateState(
				result.getCardHolderCertificate(), result.getApplication());
		// Registered before returning, so the certificate can later be resolved back to its card
		// application.
		certificateStates.put(certificate, state);
		// always associate with a provider
		if (certificate instanceof CardCertificate) {
			((CardCertificate) certificate).setCertificateProvider(this);
		}
		return certificate;
	}

	public ICardApplication getCardApplication(IX509Certificate cert) {
		CardCertificateState state = certificateStates.get(cert);
		if (state == null) {
			return null;
		}
		return state.getCardApplication();
	}

	public ICardHolderCertificate getCardHolderCertificate(IX509Certificate cert) {
		CardCertificateState state = certificateStates.get(cert);
		if (state == null) {
			return null;
		}
		return state.getCardHolderCertificate();
	}

	public String getCardTerminal() {
		return cardTerminal;
	}

	public Class<?> getSecurityApplication() {
		return securityApplication;
	}

	public boolean isCloseConnections() {
		return closeConnections;
	}

	public boolean isSelectionInteractive() {
		return selectionInteractive;
	}

	public boolean isSelectionUnique() {
		return selectionUnique;
	}

	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		if (getSecurityApplication() == null) {
			return Collections.emptyIterator();
		}
		while (true) {
			// Each loop pass rescans the cards with a new detector.
			final List<Result> results = lookupResults(filter);
			Result result;
			if (results.size() > 0) {
				// Interactive with several hits asks the user; non-interactive with several hits
				// and unique selection gives null; otherwise the first result is taken. Example: 3
				// hits, non-interactive, unique off gives the first hit; with unique on it gives
				// none.
				if (isSelectionInteractive() && (results.size() > 1)) {
					final List<IX509Certificate> certificates = new ArrayList<>();
					for (Result r : results) {
						certificates.add(r.getCardHolderCertificate());
					}
					CallableAdapter<Result> runnable = new CallableAdapter<Result>() {
						@Override
						public Result call() {
							// syncExec runs this on the display thread, where Display.getCurrent
							// is available.
							Shell activeShell = Display.getCurrent().getActiveShell();
							SmartcardCertificateSelectionDialog dlg = new SmartcardCertificateSelectionDialog(
									activeShell);
							dlg.setCertificates(certificates);
							// dialog trim, default orientation, always on top
							dlg.setShellStyle(0x860 | Window.getDefaultOrientation()
									| 0x4000);
							dlg.open();
							// The chosen certificate is matched by identity against the results;
							// if the dialog yields no matching certificate, the result is null.
							for (Result r : results) {
								if (r.getCardHolderCertificate() == dlg.getCertificate()) {
									return r;
								}
							}
							return null;
						}
					};
					Display.getDefault().syncExec(runnable);
					result = runnable.getResultUnchecked();
				} else if ((results.size() > 1) && isSelectionUnique()) {
					result = null;
				} else {
					result = results.get(0);
				}
				// close all connections except the selected one
				for (Result reserveResult : results) {
					// Connections are compared by identity, so any result sharing the selected
					// connection stays open, and when result is null all of them are closed.
					// Example: with 3 hits and the user picking the second, only the second's
					// connection stays open.
					if ((result != null)
							&& (reserveResult.getCardConnection() == result.getCardConnection())) {
						continue;
					}
					try {
						reserveResult.getCardConnection().close(0);
					} catch (Exception e) {
						// ignore - cleanup
					}
				}
				if (result == null) {
					return Collections.emptyIterator();
				}
				return new SingleObjectIterator<>(createCertificate(result));
			}
			// An empty scan ends at once when selection is not interactive; otherwise the user is
			// asked to insert a card, OK repeats the scan, and any other answer ends with nothing.
			if (!isSelectionInteractive()) {
				return Collections.emptyIterator();
			}
			if (RequestConfirmation.requestConfirm(null, MessageTools.createMessage("",
					"Kein Zertifikat gefunden", new Object[0]),
					MessageTools.createMessage("", "Legen Sie eine geeignete Signaturkarte ein",
							new Object[0]), RequestConfirmation.OPTION_OK) != RequestConfirmation.OPTION_OK) {
				return Collections.emptyIterator();
			}
		}
	}

	protected List<Result> lookupResults(IX509CertificateFilter filter) {
		// A new detector is built on each call, configured with the security application,
		// terminal, close-connection flag and the caller's filter.
		CardHolderCertificateDetector detector = new CardHolderCertificateDetector(
				getSecurityApplication());
		detector.addCardTerminal(getCardTerminal());
		detector.setCloseConnection(isCloseConnections());
		detector.setCertificateFilter(filter);
		return detector.findAll();
	}

	public void setCardTerminal(String cardTerminal) {
		this.cardTerminal = cardTerminal;
	}

	public void setCloseConnections(boolean closeConnections) {
		this.closeConnections = closeConnections;
	}

	public void setSecurityApplication(Class<?> securityApplication) {
		this.securityApplication = securityApplication;
	}

	public void setSelectionInteractive(boolean selectionInteractive) {
		this.selectionInteractive = selectionInteractive;
	}

	public void setSelectionUnique(boolean selectionUnique) {
		this.selectionUnique = selectionUnique;
	}

	/**
	 * Pairs a card holder certificate with the card application it was found in.
	 */
	private static class CardCertificateState {
		private final ICardHolderCertificate cardHolderCertificate;

		private final ICardApplication cardApplication;

		public CardCertificateState(ICardHolderCertificate cardHolderCertificate,
				ICardApplication cardApplication) {
			this.cardHolderCertificate = cardHolderCertificate;
			this.cardApplication = cardApplication;
		}

		/**
		 * @return the CardApplication
		 */
		public ICardApplication getCardApplication() {
			return cardApplication;
		}

		/**
		 * @return the CardHolderCertificate
		 */
		public ICardHolderCertificate getCardHolderCertificate() {
			return cardHolderCertificate;
		}
	}

}
