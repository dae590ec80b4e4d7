/*
 * Forwards card-holder operations to one of several registered card-holder applications, chosen by
 * which of them supports a given certificate. setCardHolderCertificate picks the selected
 * application. authenticate, getAuthenticationPinInfo and getCardHolderCertificate then forward to
 * that choice, and return null or throw until one is made. The PIN and prompt setters store their
 * value on this object and pass it on to every registered application.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.crypto.Secret;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract public class AbstractCompositeCardHolderApplication extends
		CardApplicationAdapter implements ICardHolderApplication {

	/**
	 * Registration order matters: when several applications support the same certificate,
	 * setCardHolderCertificate selects the last one in this list.
	 */
	private final List<ICardHolderApplication> cardHolderApplications = new ArrayList<ICardHolderApplication>();

	private ICardHolderApplication selectedApplication = null;

	public AbstractCompositeCardHolderApplication() {
		super();
	}

	/**
	 * 
	 * @param cardHolderApplication
	 */
	public void addCardHolderApplication(
			ICardHolderApplication cardHolderApplication) {
		// A null argument is silently ignored. Duplicates are not checked, so an application added
		// twice receives each broadcast setter call twice.
		if (cardHolderApplication == null) {
			return;
		}
		cardHolderApplications.add(cardHolderApplication);
	}

	@Override
	public void authenticate() throws CardApplicationException {
		if (getSelectedApplication() != null) {
			try {
				getSelectedApplication().authenticate();
			} catch (CardAuthenticationFailedException e) {
				// Clears the PIN on this object and on every registered application, so a wrong
				// PIN is not reused by a later call before the exception reaches the caller.
				setAuthenticationPin(null);
				throw e;
			}
		} else {
			// Reached when setCardHolderCertificate has not been called, or when no registered
			// application supported the certificate it was given.
			throw new IllegalArgumentException(
					"credential doesn't belong to this application");
		}
	}

	/**
	 * 
	 * @return The PIN of the selectedCredential application
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		if (getSelectedApplication() == null) {
			return null;
		}
		return getSelectedApplication().getAuthenticationPinInfo();
	}

	/**
	 * The internal list of applications.
	 * 
	 * @return The internal list of applications.
	 */
	public List<ICardHolderApplication> getCardHolderApplications() {
		// Returns the field itself, so changes made through the returned list alter the set of
		// registered applications.
		return cardHolderApplications;
	}

	/**
	 * @return The selectedCredential credential certificate
	 */
	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		if (getSelectedApplication() != null) {
			return getSelectedApplication().getCardHolderCertificate();
		}
		return null;
	}

	/**
	 * @return The selected application
	 */
	protected ICardHolderApplication getSelectedApplication() {
		return selectedApplication;
	}

	/**
	 * 
	 * @return The sum of all supported cardHolderCertificates of all registered
	 *         applications.
	 */
	@Override
	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// The HashSet merges certificates that several applications report as equal. The resulting
		// list has no defined order.
		final Set<ICardHolderCertificate> supportedCredentials = new HashSet<ICardHolderCertificate>();
		for (final ICardHolderApplication application : cardHolderApplications) {
			supportedCredentials
					.addAll(application.getSupportedCardHolderCertificates());
		}
		return new ArrayList<ICardHolderCertificate>(supportedCredentials);
	}

	/**
	 * Sets the authentication pin for all registered applications.
	 */
	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		super.setAuthenticationPin(authenticationPin);
		for (final ICardHolderApplication application : cardHolderApplications) {
			application.setAuthenticationPin(authenticationPin);
		}
	}

	/**
	 * Set the authentication prompt for all registered applications.
	 * 
	 * @param authenticationPrompt
	 */
	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		super.setAuthenticationPrompt(authenticationPrompt);
		for (final ICardHolderApplication application : getCardHolderApplications()) {
			application.setAuthenticationPrompt(authenticationPrompt);
		}
	}

	/**
	 * Assign the cardHolderCertificate to every application supporting it and
	 * select that application; all other applications are reset.
	 * 
	 */
	@Override
	public void setCardHolderCertificate(ICardHolderCertificate credential) {
		// Clears any previous choice first, so if no application supports the certificate, nothing
		// is selected afterwards.
		selectedApplication = null;
		for (final ICardHolderApplication application : cardHolderApplications) {
			if (application.getSupportedCardHolderCertificates().contains(
					credential)) {
				application.setCardHolderCertificate(credential);
				selectedApplication = application;
			} else {
				// Every application that does not support the certificate is cleared, so at most
				// the supporting ones keep a certificate.
				application.setCardHolderCertificate(null);
			}
		}
	}

}
