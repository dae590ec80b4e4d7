package de.obvara.security.smartcard.card;

import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Helpers to connect to a card, waiting a while for a card used by another process.
 */
public class CardTools {

	/**
	 * Milliseconds between two connect attempts.
	 */
	private static final long RETRY_DELAY = 100;

	/**
	 * Connects shared in the background; the future gives the connection, and
	 * <code>callback</code> (if any) is told the outcome.
	 */
	public static Future<ICardConnection> connectShared(final ICard card,
			final ITaskCallback<ICardConnection> callback) {
		final CompletableFuture<ICardConnection> future = new CompletableFuture<>();
		// A new daemon thread for each call; the future completes and the callback runs in that
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A fixed 10 second window for retries.
					ICardConnection connection = connectShared(card, 10000);
					future.complete(connection);
					if (callback != null) {
						callback.finished(connection);
					}
				} catch (Exception e) {
					future.completeExceptionally(e);
					if (callback != null) {
						callback.failed(new TaskFailed(e));
					}
				}
			}
		}, "card connect"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
		return future;
	}

	/**
	 * A shared connection, retried while the card is unavailable for up to
	 * <code>timeout</code> milliseconds.
	 */
	public static ICardConnection connectShared(ICard card, int timeout) throws CardException {
		return connect(card, false, timeout);
	}

	/**
	 * A connection with an exclusive transaction begun, retried while the card is unavailable
	 * for up to <code>timeout</code> milliseconds.
	 */
	public static ICardConnection connectTransacted(ICard card, int timeout) throws CardException {
		return connect(card, true, timeout);
	}

	protected static ICardConnection connect(ICard card, boolean transacted, int timeout)
			throws CardException {
		// At least one attempt is made, even when the timeout is 0 or negative.
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			// A removed card ends the wait at once; there is nothing left to wait for.
			if (card.getState().isInvalid()) {
				throw new CardUnavailable("card removed"); //$NON-NLS-1$
			}
			try {
				return card.connect(transacted);
			} catch (CardUnavailable e) {
				if (System.currentTimeMillis() >= end) {
					throw e;
				}
				try {
					Thread.sleep(RETRY_DELAY);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag and gives up with the last failure.
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}

	private CardTools() {
	}
}
