package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Collection;

/**
 * A card application working with one of the card holder certificates (and its key).
 */
public interface ICardHolderApplication extends ICardApplication {

	/**
	 * The PIN that authenticates the card holder for this application, kept apart from the
	 * certificate selection below.
	 */
	public IPinInfo getAuthenticationPinInfo();

	/**
	 * The selected certificate (by default the first supported one).
	 */
	public ICardHolderCertificate getCardHolderCertificate();

	/**
	 * The certificates the application can work with.
	 */
	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates();

	/**
	 * Selects the certificate (and key) to use; <code>null</code> returns to the default.
	 */
	public void setCardHolderCertificate(ICardHolderCertificate cardHolderCertificate);
}
