/*
 * Searches the card terminals for card holder certificates of one application type. findAll walks
 * the terminals the card system reports and skips names outside the optional terminal list, empty
 * slots and invalid cards. For each remaining card it opens a shared connection and lets find
 * create the application and collect the certificates that pass the optional filter. Each Result
 * keeps the certificate with its application and connection, so those connections stay open for
 * the caller. Connections that gave nothing are closed unless closing was switched off.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the card holder certificates of one application type (signature, decryption,
 * authentication) on the cards in the terminals, optionally filtered.
 */
public class CardHolderCertificateDetector {

	/**
	 * A certificate found, with the application and connection it belongs to.
	 */
	public static class Result {

		private final ICardHolderCertificate cardHolderCertificate;

		private final ICardHolderApplication application;

		private final ICardConnection cardConnection;

		public Result(ICardHolderCertificate cardHolderCertificate, ICardHolderApplication application,
				ICardConnection cardConnection) {
			this.cardHolderCertificate = cardHolderCertificate;
			this.application = application;
			this.cardConnection = cardConnection;
		}

		public ICardHolderApplication getApplication() {
			return application;
		}

		public ICardConnection getCardConnection() {
			return cardConnection;
		}

		public ICardHolderCertificate getCardHolderCertificate() {
			return cardHolderCertificate;
		}
	}

	private final Class<?> applicationType;

	/**
	 * Empty means every terminal is searched; otherwise only terminals whose name is listed are
	 * searched.
	 */
	private final List<String> cardTerminals = new ArrayList<>();

	private IX509CertificateFilter certificateFilter;

	/**
	 * On by default: findAll closes the connections that yielded no certificate.
	 */
	private boolean closeConnection = true;

	public CardHolderCertificateDetector(Class<?> applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * Restricts the search to the terminal named <code>name</code> (<code>null</code> or empty
	 * is ignored: all terminals).
	 */
	public void addCardTerminal(String name) {
		if (name != null && !name.isEmpty()) {
			cardTerminals.add(name);
		}
	}

	private static void close(ICardConnection connection) {
		try {
			// A failure while closing is ignored, so the search continues with the next terminal.
			connection.close(0);
		} catch (CardException e) {
			// closing anyway
		}
	}

	/**
	 * The certificates found in all (selected) terminals.
	 */
	public List<Result> findAll() {
		List<Result> results = new ArrayList<>();
		for (ICardTerminal terminal : CardSystem.get().getCardTerminals()) {
			if (!cardTerminals.isEmpty() && !cardTerminals.contains(terminal.getName())) {
				continue;
			}
			ICard card = terminal.getCard();
			if (card == null || card.getState().isInvalid()) {
				continue;
			}
			ICardConnection connection;
			try {
				// A card that cannot be connected in shared mode is skipped.
				connection = CardTools.connectShared(card, 10000);
			} catch (CardException e) {
				continue;
			}
			// Remembers the result count so that a card which added nothing can be detected; for
			// example, 2 results before and 2 after means this connection gets closed.
			int found = results.size();
			try {
				find(connection, results);
			} catch (CardApplicationException | RuntimeException e) {
				// a card without the application or with unreadable certificates gives nothing
			}
			// Connections that produced results are never closed here, because each Result hands
			// them to the caller.
			if (results.size() == found && closeConnection) {
				close(connection);
			}
		}
		return results;
	}

	@SuppressWarnings("unchecked")
	protected void find(ICardConnection connection, List<Result> results) throws CardApplicationException {
		ICardProduct product = CardProductTools.getCardProduct(connection);
		// If no product is recognised for the card, or no application type is set, this card adds
		// no results.
		if (product == null || applicationType == null) {
			return;
		}
		ICardApplication application = product.createCardApplication(connection,
				(Class<ICardApplication>) applicationType);
		// An application of another kind holds no card holder certificates and is skipped.
		if (!(application instanceof ICardHolderApplication)) {
			return;
		}
		ICardHolderApplication holderApplication = (ICardHolderApplication) application;
		for (ICardHolderCertificate certificate : holderApplication.getSupportedCardHolderCertificates()) {
			// A null filter accepts every supported certificate.
			if (certificateFilter == null || certificateFilter.accept(certificate)) {
				results.add(new Result(certificate, holderApplication, connection));
			}
		}
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	/**
	 * Close the connections to cards without a matching certificate.
	 */
	public void setCloseConnection(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}
}
