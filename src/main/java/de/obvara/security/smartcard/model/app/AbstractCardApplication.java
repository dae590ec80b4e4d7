package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.CommonCardTransmitter;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardApplicationInfo;
import de.obvara.security.smartcard.model.ICardInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

import java.util.List;

/**
 * The root of card applications: binds an application to its card product, connection and
 * application info, and keeps the state shared by all applications on one connection
 * ({@link ConnectionState}: selected files, verified PIN, transmitter).
 */
public abstract class AbstractCardApplication implements ICardApplication {

	/**
	 * The state of a card connection shared by the applications working on it.
	 */
	public static class ConnectionState {

		/** after a reset the MF is selected */
		private CardFileSelector currentDf = de.obvara.security.smartcard.app.filesystem.CardFilePath.ROOT;

		/**
		 * Null until a DF is selected with its file info.
		 */
		private CardFileInfo currentDfFileInfo;

		/**
		 * Null whenever no EF is selected; setCurrentDf clears it.
		 */
		private CardFileSelector currentEf;

		private CardFileInfo currentEfFileInfo;

		/**
		 * Null after a reset. Only the PIN verified last on this connection is held here.
		 */
		private IPinInfo verifiedPinInfo;

		/**
		 * Set once by the first application initialized on the connection; that application then
		 * performs the initial reset.
		 */
		private boolean initialized;

		/**
		 * Null means the plain connection. getCardTransmitter then creates a CommonCardTransmitter
		 * on demand.
		 */
		private ICardTransmitter cardTransmitter;

		public synchronized ICardTransmitter getCardTransmitter() {
			return cardTransmitter;
		}

		public synchronized CardFileSelector getCurrentDf() {
			return currentDf;
		}

		public synchronized CardFileInfo getCurrentDfFileInfo() {
			return currentDfFileInfo;
		}

		public synchronized CardFileSelector getCurrentEf() {
			return currentEf;
		}

		public synchronized CardFileInfo getCurrentEfFileInfo() {
			return currentEfFileInfo;
		}

		public synchronized IPinInfo getVerifiedPinInfo() {
			return verifiedPinInfo;
		}

		public synchronized boolean isInitialized() {
			return initialized;
		}

		public synchronized void setCardTransmitter(ICardTransmitter cardTransmitter) {
			this.cardTransmitter = cardTransmitter;
		}

		/**
		 * Selecting a DF leaves no EF selected.
		 */
		public synchronized void setCurrentDf(CardFileSelector df, CardFileInfo dfFileInfo) {
			this.currentDf = df;
			this.currentDfFileInfo = dfFileInfo;
			this.currentEf = null;
			this.currentEfFileInfo = null;
		}

		/**
		 * Unlike setCurrentDf, this keeps the current DF.
		 */
		public synchronized void setCurrentEf(CardFileSelector ef, CardFileInfo efFileInfo) {
			this.currentEf = ef;
			this.currentEfFileInfo = efFileInfo;
		}

		public synchronized void setInitialized(boolean initialized) {
			this.initialized = initialized;
		}

		public synchronized void setVerifiedPinInfo(IPinInfo verifiedPinInfo) {
			this.verifiedPinInfo = verifiedPinInfo;
		}
	}

	/**
	 * The state is stored on the connection under this key, so all applications on that connection
	 * share one instance.
	 */
	private static final Attribute ATTR_CONNECTION_STATE = new Attribute("cardConnectionState"); //$NON-NLS-1$

	private ICardProduct cardProduct;

	private ICardConnection cardConnection;

	private Secret authenticationPin;

	private String authenticationPrompt;

	private IPasswordProvider passwordProvider;

	private boolean batchMode;

	private boolean disableSPE;

	private boolean enforceSPE;

	/**
	 * Created on first need and reused afterwards, so repeated calls return the same empty
	 * element.
	 */
	private IElement emptyConfiguration;

	protected AbstractCardApplication() {
		super();
	}

	/**
	 * Binds the application to its product, connection and description (before
	 * {@link #initialize()}).
	 */
	public void bind(ICardProduct product, ICardConnection connection, ICardApplicationInfo info) {
		// The info goes through the abstract setter, so the subclass decides where it is stored.
		this.cardProduct = product;
		this.cardConnection = connection;
		setCardApplicationInfo(info);
	}

	/**
	 * Resets the security state; see {@link #reset()}.
	 */
	protected abstract void basicReset() throws CardApplicationException;

	public Secret getAuthenticationPin() {
		return authenticationPin;
	}

	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	protected abstract List<CardApplicationBinding> getBindings();

	public ICard getCard() {
		// Null before a connection is bound.
		return cardConnection == null ? null : cardConnection.getCard();
	}

	@Override
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	public ICardInfo getCardInfo() {
		return cardProduct == null ? null : cardProduct.getCardInfo();
	}

	@Override
	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	/**
	 * The transmitter in use on the connection (secure messaging once established), the plain
	 * connection otherwise.
	 */
	public ICardTransmitter getCardTransmitter() {
		ConnectionState state = getConnectionState();
		// The check and the creation run under the state's lock, so concurrent callers end up with
		// one transmitter.
		synchronized (state) {
			if (state.getCardTransmitter() == null) {
				state.setCardTransmitter(new CommonCardTransmitter(getCardConnection()));
			}
			return state.getCardTransmitter();
		}
	}

	/**
	 * The application's configuration element (from its application info); an empty element
	 * when the application has none.
	 */
	public IElement getConfiguration() {
		ICardApplicationInfo info = getCardApplicationInfo();
		IElement configuration = info == null ? null : info.getConfiguration();
		if (configuration == null) {
			if (emptyConfiguration == null) {
				emptyConfiguration = ElementFactory.get().createElement("application"); //$NON-NLS-1$
			}
			configuration = emptyConfiguration;
		}
		return configuration;
	}

	/**
	 * The state shared by all applications on the connection.
	 */
	protected ConnectionState getConnectionState() {
		ICardConnection connection = getCardConnection();
		// The connection must be bound before this is called, because synchronizing on null throws
		// NullPointerException. Holding the connection's lock makes the lookup and the store one
		// step, so all applications get the same state.
		synchronized (connection) {
			ConnectionState state = (ConnectionState) connection.getAttribute(ATTR_CONNECTION_STATE);
			if (state == null) {
				state = new ConnectionState();
				connection.setAttribute(ATTR_CONNECTION_STATE, state);
			}
			return state;
		}
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	/**
	 * No user is present (server use): PIN dialogs are avoided where possible.
	 */
	public boolean isBatchMode() {
		return batchMode;
	}

	/**
	 * The application can still be used: the connection is open and its card still inserted.
	 */
	public boolean isValid() {
		ICardConnection connection = getCardConnection();
		if (connection == null || connection.isClosed()) {
			return false;
		}
		ICard card = connection.getCard();
		// A connection with no card object counts as valid. Only a card that reports an invalid
		// state ends validity.
		return card == null || !card.getState().isInvalid();
	}

	@Override
	public boolean isDisableSPE() {
		return disableSPE;
	}

	@Override
	public boolean isEnforceSPE() {
		return enforceSPE;
	}

	@Override
	public void reset() throws CardApplicationException {
		// reset only delegates; subclasses put their work in basicReset.
		basicReset();
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		this.authenticationPin = authenticationPin;
	}

	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	public abstract void setCardApplicationInfo(ICardApplicationInfo cardApplicationInfo);

	public void setCardConnection(ICardConnection cardConnection) {
		// Replacing the connection also switches the shared state, because the state is read from
		// the connection's attribute.
		this.cardConnection = cardConnection;
	}

	public void setCardProduct(ICardProduct cardProduct) {
		this.cardProduct = cardProduct;
	}

	/**
	 * Sets the transmitter of the connection; <code>null</code> returns to the plain connection.
	 */
	public void setCardTransmitter(ICardTransmitter cardTransmitter) {
		// Applies to every application on the connection, not only this one.
		getConnectionState().setCardTransmitter(cardTransmitter);
	}

	@Override
	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	@Override
	public void setEnforceSPE(boolean enforceSPE) {
		this.enforceSPE = enforceSPE;
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}
}
