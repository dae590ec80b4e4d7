/*
 * Keeps one connection to the card in a chosen terminal and publishes every change as a new State
 * snapshot. update() does all the work: it re-reads the terminals, keeps the active terminal or
 * falls back to the first one, and reopens the connection when the card object changes or becomes
 * invalid. start() runs update() once in the caller's thread and then once a second on a daemon
 * thread, and dispose() ends the loop and closes the connection. The monitor's own lock guards all
 * mutable fields, and events are fired only after that lock is released.
 */
package de.obvara.security.smartcard.card;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Watches the card system and keeps a connection to the card in the active terminal. Every
 * change (terminals, active terminal, card) is signalled as an {@link AttributeChangedEvent}
 * whose new value is the new {@link State}.
 */
public class ActiveCardConnectionMonitor {

	/**
	 * A snapshot: the terminals, the active one and the connection to its card.
	 */
	public static class State {

		private final List<ICardTerminal> cardTerminals;

		private final ICardTerminal activeCardTerminal;

		private final ICardConnection activeCardConnection;

		public State(List<ICardTerminal> cardTerminals, ICardTerminal activeCardTerminal,
				ICardConnection activeCardConnection) {
			this.cardTerminals = cardTerminals;
			this.activeCardTerminal = activeCardTerminal;
			this.activeCardConnection = activeCardConnection;
		}

		public ICardConnection getActiveCardConnection() {
			return activeCardConnection;
		}

		public ICardTerminal getActiveCardTerminal() {
			return activeCardTerminal;
		}

		public List<ICardTerminal> getCardTerminals() {
			return cardTerminals;
		}
	}

	private static final long POLL_INTERVAL = 1000;

	private final ICardSystem cardSystem;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private ICardTerminal activeCardTerminal;

	private ICard activeCard;

	private ICardConnection activeCardConnection;

	private List<ICardTerminal> cardTerminals = new ArrayList<>();

	/**
	 * Points at the running poller; a loop exits once this no longer points at its own thread,
	 * which is how dispose() and a repeated start() retire an old thread.
	 */
	private volatile Thread thread;

	/**
	 * Holds the last published snapshot, which update() compares against to decide whether to
	 * fire; it starts with no terminals, no terminal and no connection.
	 */
	private State state = new State(new ArrayList<>(), null, null);

	public ActiveCardConnectionMonitor(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	public <T extends Event> void addNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Stops watching and closes the active connection.
	 */
	public void dispose() {
		// Clearing the field ends the poll loop after its current sleep; no interrupt is sent.
		thread = null;
		synchronized (this) {
			closeConnection();
		}
	}

	/**
	 * Callers hold the monitor lock. A close failure is ignored so the field is still cleared, and
	 * activeCard is reset so that the next update() reconnects if a card is still present.
	 */
	private void closeConnection() {
		if (activeCardConnection != null) {
			try {
				activeCardConnection.close(0);
			} catch (CardException e) {
				// closing anyway
			}
			activeCardConnection = null;
		}
		activeCard = null;
	}

	public synchronized State getState() {
		return state;
	}

	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void setActiveCardTerminal(ICardTerminal cardTerminal) {
		synchronized (this) {
			// Choosing the same terminal again keeps the open connection.
			if (cardTerminal == activeCardTerminal) {
				return;
			}
			closeConnection();
			activeCardTerminal = cardTerminal;
		}
		// Runs outside the lock; it connects to the new terminal's card and fires the change. A
		// terminal that is not in the current list is dropped again here, and the first listed
		// terminal is taken instead.
		update();
	}

	/**
	 * Starts watching in a background thread (after one update in the caller's thread).
	 */
	public void start() {
		update();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread sleeps first because start() has already run one update. The check
				// after the sleep keeps a retired thread from updating once more.
				while (thread == Thread.currentThread()) {
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					if (thread == Thread.currentThread()) {
						update();
					}
				}
			}
		}, "card connection monitor"); //$NON-NLS-1$
		// A daemon thread, so the poller does not keep the JVM alive.
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	/**
	 * Re-reads terminals and card and signals a change.
	 */
	protected void update() {
		State oldState;
		State newState;
		synchronized (this) {
			List<ICardTerminal> terminals = new ArrayList<>(Arrays.asList(cardSystem.getCardTerminals()));
			// The active terminal is gone from the list: its connection is dropped, and the next
			// step falls back to the first terminal, if there is any.
			if (activeCardTerminal != null && !terminals.contains(activeCardTerminal)) {
				closeConnection();
				activeCardTerminal = null;
			}
			if (activeCardTerminal == null && !terminals.isEmpty()) {
				activeCardTerminal = terminals.get(0);
			}
			ICard card = activeCardTerminal == null ? null : activeCardTerminal.getCard();
			// Reconnects when the card object differs (another card, a removal or a terminal
			// switch) or when the same object has been marked invalid. If connecting fails,
			// activeCard stays null, so the next poll tries again.
			if (card != activeCard || (card != null && card.getState().isInvalid())) {
				closeConnection();
				if (card != null && !card.getState().isInvalid()) {
					try {
						activeCardConnection = CardTools.connectShared(card, 1000);
						activeCard = card;
					} catch (CardException e) {
						activeCardConnection = null;
					}
				}
			}
			// The terminal lists are compared with equals; the terminal and the connection are
			// compared by identity. A failed reconnect that replaces an old connection with null
			// still counts as a change.
			boolean changed = !terminals.equals(cardTerminals) || state.getActiveCardTerminal() != activeCardTerminal
					|| state.getActiveCardConnection() != activeCardConnection;
			// Saved even when nothing changed, so that the next comparison uses the latest list.
			cardTerminals = terminals;
			if (!changed) {
				return;
			}
			oldState = state;
			// The snapshot gets its own copy of the list, so later updates do not alter a State
			// that has already been handed out.
			newState = new State(new ArrayList<>(terminals), activeCardTerminal, activeCardConnection);
			state = newState;
		}
		// Fired after the lock is released, so listeners can call getState() or
		// setActiveCardTerminal() without the monitor's lock being held.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "state", oldState, newState)); //$NON-NLS-1$
	}
}
