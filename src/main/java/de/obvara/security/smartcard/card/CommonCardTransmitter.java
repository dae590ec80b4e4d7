package de.obvara.security.smartcard.card;

/**
 * Common base of card transmitters: encodes the request, sends it on the connection and decodes
 * the response. Subclasses override the codec hooks.
 */
public class CommonCardTransmitter implements ICardTransmitter {

	private final ICardConnection cardConnection;

	public CommonCardTransmitter(ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
	}

	/**
	 * Default hook returns the response unchanged.
	 */
	protected ResponseAPDU decodeResponse(ResponseAPDU response) throws CardException {
		return response;
	}

	/**
	 * Default hook returns the request unchanged.
	 */
	protected RequestAPDU encodeRequest(RequestAPDU request) throws CardException {
		return request;
	}

	@Override
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		// The order is fixed: encode, then send, then decode; any hook may throw to abort.
		return decodeResponse(getCardConnection().transmit(encodeRequest(request)));
	}
}
