/*
 * Provides the process-wide card system over javax.smartcardio, wrapping each reader, card and
 * connection in the ICardTerminal, ICard and ICardConnection types. get() creates the instance
 * lazily and adds readers named in a system property. getCardTerminals() rebuilds a map keyed by
 * reader name on every call. Card changes are found only inside PcscCardTerminal.getCard(), which
 * one shared daemon thread calls every second once any listener has been added. Each connection
 * keeps its own exclusive-access flag and closed flag under its own lock.
 */
package de.obvara.security.smartcard.card;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * The card system over the JDK's PC/SC binding (javax.smartcardio). Terminals are looked up on
 * each {@link #getCardTerminals()} and kept by name, so a terminal object stays the same while
 * the reader is attached. Card insertion and removal are noticed when a terminal is asked for
 * its card and signalled as {@link CardEvent}.
 */
public class CardSystem implements ICardSystem {

	/**
	 * Created on the first get() and kept from then on.
	 */
	private static CardSystem instance;

	/**
	 * System property: comma separated names of {@link CardTerminal} classes with a public
	 * no-argument constructor, added as readers beside the PC/SC readers (e.g. a virtual reader).
	 */
	public static final String PROP_TERMINALS = "cardsystem.terminals"; //$NON-NLS-1$

	/**
	 * The shared card system.
	 */
	public static synchronized ICardSystem get() {
		if (instance == null) {
			instance = new CardSystem();
			// Configured readers are added only once, right after the instance is created; setting
			// the property later has no effect.
			instance.registerConfiguredTerminals();
		}
		return instance;
	}

	/**
	 * Adds the readers named by {@value #PROP_TERMINALS}; a reader that cannot be created is
	 * left out.
	 */
	protected void registerConfiguredTerminals() {
		String names = System.getProperty(PROP_TERMINALS);
		if (names == null) {
			return;
		}
		// Entries are trimmed and blank ones skipped, so "a, ,b" yields two readers.
		for (String name : names.split(",")) { //$NON-NLS-1$
			if (name.isBlank()) {
				continue;
			}
			try {
				// Loaded with this class's loader and initialized. A class that is not a
				// CardTerminal fails the cast, and the catch below logs that like any other
				// failure.
				CardTerminal terminal = (CardTerminal) Class.forName(name.trim(), true, CardSystem.class.getClassLoader())
						.getConstructor().newInstance();
				// Wrapped like a PC/SC reader, but kept in additionalTerminals, which the poller
				// does not visit.
				registerCardTerminal(new PcscCardTerminal(terminal));
			} catch (Exception | LinkageError e) {
				LogTools.getLogger(CardSystem.class).log(Level.WARN, "card terminal '" + name.trim() + "' not created", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Terminals not reached through PC/SC (e.g. a virtual terminal), listed after the PC/SC
	 * terminals.
	 */
	private final List<ICardTerminal> additionalTerminals = new ArrayList<>();

	/**
	 * Adds a terminal not reached through PC/SC.
	 */
	public synchronized void registerCardTerminal(ICardTerminal terminal) {
		// Entries are compared with equals, so registering the same terminal twice keeps one
		// entry.
		if (!additionalTerminals.contains(terminal)) {
			additionalTerminals.add(terminal);
		}
	}

	public synchronized void unregisterCardTerminal(ICardTerminal terminal) {
		additionalTerminals.remove(terminal);
	}

	private static final long POLL_INTERVAL = 1000;

	/**
	 * Static, so there is one poller for the whole class; once started, it ends only when
	 * interrupted.
	 */
	private static Thread poller;

	/**
	 * Holds the PC/SC wrappers by reader name, in the order PC/SC lists them, so a reader keeps
	 * the same wrapper (card, listeners, attributes) across calls.
	 */
	private final Map<String, PcscCardTerminal> terminals = new LinkedHashMap<>();

	/**
	 * Starts (once) the background check of the terminals, so card insertion and removal are
	 * signalled to the listeners without anyone asking for the card.
	 */
	protected static synchronized void startPolling() {
		if (poller != null) {
			return;
		}
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					// Goes through get() each round, so it polls the shared instance and only its
					// PC/SC terminals.
					CardSystem system = (CardSystem) get();
					List<PcscCardTerminal> known;
					synchronized (system) {
						// Copies the terminals under the system's lock, then asks each for its
						// card outside it, so a slow reader does not block getCardTerminals().
						known = new ArrayList<>(system.terminals.values());
					}
					for (PcscCardTerminal terminal : known) {
						// The result is dropped; the call is made for its side effect of firing
						// CardEvents.
						terminal.getCard();
					}
				}
			}
		}, "card system poller"); //$NON-NLS-1$
		poller.setDaemon(true);
		poller.start();
	}

	protected CardSystem() {
		super();
	}

	/**
	 * The PC/SC terminals; empty when there is no PC/SC service or no reader.
	 */
	protected List<CardTerminal> basicGetTerminals() {
		try {
			// Any failure, including a missing PC/SC library (LinkageError), is treated as having
			// no readers.
			return TerminalFactory.getDefault().terminals().list();
		} catch (Exception | LinkageError e) {
			return new ArrayList<>();
		}
	}

	@Override
	public synchronized ICardTerminal[] getCardTerminals() {
		List<CardTerminal> list = basicGetTerminals();
		Map<String, PcscCardTerminal> current = new LinkedHashMap<>();
		for (CardTerminal terminal : list) {
			// A reader that disappears loses its wrapper; if it comes back, it gets a new one
			// without the old card, listeners or attributes.
			PcscCardTerminal known = terminals.get(terminal.getName());
			current.put(terminal.getName(), known == null ? new PcscCardTerminal(terminal) : known);
		}
		terminals.clear();
		terminals.putAll(current);
		List<ICardTerminal> result = new ArrayList<ICardTerminal>(current.values());
		// The additional terminals always come after the PC/SC ones.
		result.addAll(additionalTerminals);
		return result.toArray(new ICardTerminal[result.size()]);
	}

	/**
	 * A PC/SC terminal.
	 */
	protected static class PcscCardTerminal implements ICardTerminal {

		private final CardTerminal terminal;

		private final AttributeMap attributes = new AttributeMap();

		private final EventDispatcher dispatcher = new EventDispatcher(this);

		/**
		 * Run once and then discarded when getCard() finds the card removed.
		 */
		private final List<Runnable> finalizers = new ArrayList<>();

		private PcscCard card;

		protected PcscCardTerminal(CardTerminal terminal) {
			this.terminal = terminal;
		}

		@Override
		public synchronized void addSecondaryResourceFinalizer(Runnable runnable) {
			finalizers.add(runnable);
		}

		@Override
		public <T extends Event> void addNotificationListener(EventType<? super T> type,
				INotificationListener<T> listener) {
			dispatcher.addNotificationListener(type, listener);
			// Adding a listener is what starts the shared poller; removing the last listener does
			// not stop it.
			startPolling();
		}

		@Override
		public <T extends Event> void removeNotificationListener(EventType<? super T> type,
				INotificationListener<T> listener) {
			dispatcher.removeNotificationListener(type, listener);
		}

		@Override
		public ICardConnection connectDirect() throws CardException {
			try {
				// Opens the reader without a card, so getCard() on this connection returns null.
				return new PcscCardConnection(this, null, terminal.connect("DIRECT")); //$NON-NLS-1$
			} catch (javax.smartcardio.CardException e) {
				throw new CardUnavailable(e.getMessage(), e);
			}
		}

		@Override
		public Object getAttribute(Object attribute) {
			return attributes.get(attribute);
		}

		@Override
		public ICard getCard() {
			// Presence is checked outside the lock, and any failure counts as no card present.
			boolean present;
			try {
				present = terminal.isCardPresent();
			} catch (Exception e) {
				present = false;
			}
			PcscCard changedOld = null;
			PcscCard changedNew = null;
			synchronized (this) {
				// On removal, the old card is invalidated, dropped and its finalizers are run. On
				// insertion, a new PcscCard is created. While a card stays present, the same
				// object is returned.
				if (!present && card != null) {
					card.invalidate();
					changedOld = card;
					card = null;
					runFinalizers();
				} else if (present && card == null) {
					card = new PcscCard(this);
					changedNew = card;
				}
			}
			// The events are fired after the lock is released; at most one of the two is set per
			// call.
			if (changedOld != null) {
				dispatcher.triggerEvent(new CardEvent(this, changedOld));
			}
			if (changedNew != null) {
				dispatcher.triggerEvent(new CardEvent(this, changedNew));
			}
			return card;
		}

		@Override
		public String getName() {
			return terminal.getName();
		}

		protected CardTerminal getTerminal() {
			return terminal;
		}

		private void runFinalizers() {
			// The list is copied and cleared first, so a finalizer added while they run is kept
			// for the next removal rather than run now.
			List<Runnable> run = new ArrayList<>(finalizers);
			finalizers.clear();
			for (Runnable runnable : run) {
				try {
					runnable.run();
				} catch (RuntimeException e) {
					// a failing finalizer does not keep the others from running
				}
			}
		}

		@Override
		public void setAttribute(Object attribute, Object value) {
			if (value == null) {
				attributes.remove(attribute);
			} else {
				attributes.put(attribute, value);
			}
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * A card in a PC/SC terminal.
	 */
	protected static class PcscCard implements ICard {

		private final PcscCardTerminal terminal;

		private final AttributeMap attributes = new AttributeMap();

		/**
		 * Read by other threads without taking a lock.
		 */
		private volatile State state = State.VALID;

		/**
		 * Set by each connect(); getAtr() opens and closes a connection only while this is still
		 * null.
		 */
		private byte[] atr;

		protected PcscCard(PcscCardTerminal terminal) {
			this.terminal = terminal;
		}

		@Override
		public ICardConnection connect(boolean exclusive) throws CardException {
			// A card already seen as removed is refused before PC/SC is asked.
			if (state.isInvalid()) {
				throw new CardUnavailable("card removed"); //$NON-NLS-1$
			}
			try {
				// "*" lets PC/SC pick any protocol the card supports.
				Card card = terminal.getTerminal().connect("*"); //$NON-NLS-1$
				atr = card.getATR().getBytes();
				PcscCardConnection connection = new PcscCardConnection(terminal, this, card);
				if (exclusive) {
					try {
						// If exclusive access fails, the new connection is closed again and the
						// original error is rethrown, with any close failure attached as
						// suppressed.
						connection.beginExclusive();
					} catch (CardException e) {
						try {
							connection.close(0);
						} catch (CardException suppressed) {
							e.addSuppressed(suppressed);
						}
						throw e;
					}
				}
				return connection;
			} catch (javax.smartcardio.CardException e) {
				throw new CardUnavailable(e.getMessage(), e);
			}
		}

		@Override
		public CardAtr getAtr() {
			if (atr == null) {
				try {
					ICardConnection connection = connect(false);
					connection.close(0);
				} catch (CardException e) {
					// A failed connect yields an empty ATR instead of an error.
					return new CardAtr(null);
				}
			}
			return new CardAtr(atr);
		}

		@Override
		public Object getAttribute(Object attribute) {
			return attributes.get(attribute);
		}

		@Override
		public ICardTerminal getCardTerminal() {
			return terminal;
		}

		@Override
		public State getState() {
			return state;
		}

		protected void invalidate() {
			state = State.INVALID;
		}

		@Override
		public void setAttribute(Object attribute, Object value) {
			if (value == null) {
				attributes.remove(attribute);
			} else {
				attributes.put(attribute, value);
			}
		}
	}

	/**
	 * A PC/SC connection.
	 */
	protected static class PcscCardConnection implements ICardConnection {

		private final PcscCardTerminal terminal;

		private final PcscCard card;

		private final Card pcscCard;

		private final AttributeMap attributes = new AttributeMap();

		private boolean transaction;

		private boolean closed;

		protected PcscCardConnection(PcscCardTerminal terminal, PcscCard card, Card pcscCard) {
			this.terminal = terminal;
			this.card = card;
			this.pcscCard = pcscCard;
		}

		@Override
		public Future<Void> beginTransaction(ITaskCallback<Void> callback) {
			CompletableFuture<Void> future = new CompletableFuture<>();
			try {
				// Runs synchronously: the future is already completed when returned, and the
				// callback has run in the caller's thread.
				beginExclusive();
				future.complete(null);
				if (callback != null) {
					callback.finished(null);
				}
			} catch (CardException e) {
				future.completeExceptionally(e);
				if (callback != null) {
					callback.failed(new TaskFailed(e));
				}
			}
			return future;
		}

		protected synchronized void beginExclusive() throws CardException {
			// Calls do not nest: a second begin does nothing, and one endTransaction ends the
			// exclusive access.
			if (transaction) {
				return;
			}
			try {
				pcscCard.beginExclusive();
				// Set only once PC/SC has granted exclusive access.
				transaction = true;
			} catch (javax.smartcardio.CardException | IllegalStateException e) {
				throw new CardUnavailable(e.getMessage(), e);
			}
		}

		@Override
		public void cancel() {
			// PC/SC offers no cancel of a running transmit through javax.smartcardio
		}

		@Override
		public synchronized void close(int disposition) throws CardException {
			if (closed) {
				return;
			}
			// Marked closed before the PC/SC calls, so a failing disconnect is not tried again by
			// a later close().
			closed = true;
			try {
				if (transaction) {
					// Cleared before endExclusive, so the flag is off even if that call fails.
					transaction = false;
					pcscCard.endExclusive();
				}
				// Any non-zero disposition resets the card on disconnect; zero leaves it as it is.
				pcscCard.disconnect(disposition != 0);
			} catch (javax.smartcardio.CardException | IllegalStateException e) {
				throw new CardException(e.getMessage(), e);
			}
		}

		@Override
		public byte[] control(int code, byte[] data) throws CardException {
			boolean windows = System.getProperty("os.name", "").toLowerCase().contains("win"); //$NON-NLS-1$ //$NON-NLS-2$
			// On Windows the code is built as SCARD_CTL_CODE does (0x31 in the device-type bits,
			// the function shifted by 2); elsewhere 0x42000000 is added, as in pcsc-lite. Example:
			// function 1 becomes 0x310004 on Windows and 0x42000001 elsewhere.
			int controlCode = windows ? (0x31 << 16 | code << 2) : 0x42000000 + code;
			try {
				// null data is sent as an empty command.
				return pcscCard.transmitControlCommand(controlCode, data == null ? new byte[0] : data);
			} catch (javax.smartcardio.CardException | IllegalStateException e) {
				throw new CardException(e.getMessage(), e);
			}
		}

		@Override
		public synchronized void endTransaction() throws CardException {
			// Ending without an active transaction does nothing.
			if (!transaction) {
				return;
			}
			// Cleared before the call, so a failing endExclusive still leaves the flag off.
			transaction = false;
			try {
				pcscCard.endExclusive();
			} catch (javax.smartcardio.CardException | IllegalStateException e) {
				throw new CardException(e.getMessage(), e);
			}
		}

		@Override
		public Object getAttribute(Object attribute) {
			return attributes.get(attribute);
		}

		@Override
		public ICard getCard() {
			return card;
		}

		@Override
		public ICardTerminal getCardTerminal() {
			return terminal;
		}

		@Override
		public synchronized boolean isClosed() {
			return closed;
		}

		@Override
		public synchronized boolean isTransactionActive() {
			return transaction;
		}

		@Override
		public void setAttribute(Object attribute, Object value) {
			if (value == null) {
				attributes.remove(attribute);
			} else {
				attributes.put(attribute, value);
			}
		}

		@Override
		public ResponseAPDU transmit(RequestAPDU request) throws CardException {
			// A closed connection fails here without touching PC/SC.
			if (isClosed()) {
				throw new CardException("connection closed"); //$NON-NLS-1$
			}
			try {
				CardChannel channel = pcscCard.getBasicChannel();
				return new ResponseAPDU(channel.transmit(new CommandAPDU(request.getBytes())).getBytes());
			} catch (javax.smartcardio.CardException | IllegalStateException e) {
				// For a connection tied to a card, asking the terminal again (which also fires any
				// CardEvent) tells whether the card changed or was removed; only then is
				// CardUnavailable thrown. Otherwise, and always for direct connections, a plain
				// CardException is thrown.
				if (card != null && terminal.getCard() != card) {
					throw new CardUnavailable(e.getMessage(), e);
				}
				throw new CardException(e.getMessage(), e);
			}
		}

		@Override
		public String toString() {
			return terminal.getName();
		}
	}
}
