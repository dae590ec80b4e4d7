/*
 * Gives a cardlet one card connection and derives from it the card, the card product with its
 * applications and operating-system commands, and the terminal's PIN entry application. The
 * connection comes from the constructor or setCardConnection and must be set before perform runs.
 * Each getter asks CardProductTools or CardTerminalTools anew, and lookups that find no product
 * answer null instead of failing.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;

/**
 * A cardlet working on one card connection: it reaches the card product, its applications and
 * commands and the terminal's PIN pad.
 *
 * @param <R>
 *            the result type
 */
public abstract class CardConnectionCardlet<R> extends CardSystemCardlet<R> {

	private ICardConnection cardConnection;

	protected CardConnectionCardlet() {
		super();
	}

	protected CardConnectionCardlet(ICardConnection cardConnection) {
		super();
		this.cardConnection = cardConnection;
	}

	@Override
	protected void basicPerformPrepare() throws Exception {
		super.basicPerformPrepare();
		// Runs after the superclass preparation, so a missing connection makes perform fail here,
		// wrapped as FunctorExecutionException, before basicPerform starts.
		if (getCardConnection() == null) {
			throw new IllegalStateException("no card connection"); //$NON-NLS-1$
		}
	}

	/**
	 * The application of <code>type</code>, or <code>null</code> when the card has none.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T createCardApplication(Class<T> type) throws CardApplicationException {
		ICardProduct product = getCardProduct();
		if (product == null) {
			return null;
		}
		try {
			// The double cast through Class<?> only satisfies the compiler; the product receives
			// the caller's class, and its result is cast back unchecked.
			return (T) product.createCardApplication(getCardConnection(),
					(Class<de.obvara.security.smartcard.model.ICardApplication>) (Class<?>) type);
		} catch (CardApplicationNotSupported e) {
			return null;
		}
	}

	/**
	 * The command of <code>type</code> of the card's operating system.
	 */
	protected <T extends ICommand> T createCommand(Class<T> type) throws CardApplicationException {
		ICardProduct product = getCardProduct();
		return product == null ? null : product.getCardOperatingSystem().getCommand(type);
	}

	protected ICard getCard() {
		return cardConnection == null ? null : cardConnection.getCard();
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	protected ICardProduct getCardProduct() throws CardApplicationException {
		return CardProductTools.getCardProduct(getCardConnection());
	}

	protected IPinEntryApplication getPinEntryApplication() throws CardApplicationException {
		// Uses the terminal product stored on the terminal by CardTerminalTools; for the generic
		// product this is the PC/SC part 10 PIN entry.
		return CardTerminalTools.getCardTerminalProduct(getCardConnection()).createCardApplication(
				getCardConnection(), IPinEntryApplication.class);
	}

	/**
	 * The terminal is a REINER SCT reader.
	 */
	protected boolean isReinerSCT() {
		// Compares with the name productName gives when the reader name carries one of its two
		// matching markers; answers false when there is no connection.
		return getCardConnection() != null
				&& "ReinerSCT".equals(CardTerminalTools.getCardTerminalProduct(getCardConnection()).getName()); //$NON-NLS-1$
	}

	public void setCardConnection(ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
	}
}
